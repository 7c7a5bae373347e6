package cz.mivebex.tap.on.phone.security.location

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The selected geographical area which have to contain *tracked* coordinates.
 *
 * @property polygonVertices The list of points which define the area. Elements of the list must be sorted so that each
 *                           two successive elements define an edge of the polygon (e.g., 1-2, 2-3, etc.)
 */
data class ConvexPolygon(private val polygonVertices: List<Coordinates>) {

    /**
     * Returns whether the polygon contains a point defined by coordinates. All calculations are based on the same
     * principle: the triangles created by the point and each edge together cover exactly the polygon's area (see
     * [area]) if the point lies inside the polygon. Otherwise the sum of the sub-areas is larger. Both areas are
     * rounded to 7 decimal places before comparing. A sum of exactly 0 is not considered as contained.
     *
     * @param point The point given by its [Coordinates].
     *
     * @return True if the point lies inside the polygon, false otherwise.
     */
    fun containsPoint(point: Coordinates): Boolean {
        // Scaling by 10^7 and rounding to Int cuts off float noise, e.g. 0.123456789 becomes
        // 1234568 and then 0.1234568. roundToInt clamps to the Int range, so areas above about
        // 214.7 become the same value.
        val xArea = (area() * 10000000).roundToInt() / 10000000.0
        val trianglesXArea = (computeTriangleSubAreas(point) * 10000000).roundToInt() / 10000000.0
        // For a convex polygon the triangle sum is never below the polygon area, so equality means
        // inside or on an edge. Edge points count as contained. A zero sum only arises from a
        // polygon that has no area.
        return trianglesXArea <= xArea && trianglesXArea != 0.0
    }

    /**
     * Returns the area of a polygon. It is needed by [containsPoint] only.
     *
     * @return The polygon's area.
     */
    private fun area(): Double {
        var sum = 0.0
        // Starting from the last vertex closes the ring with the last-to-first edge. An empty
        // vertex list throws here.
        var p1 = polygonVertices[polygonVertices.size - 1]
        var p2: Coordinates

        for (i in polygonVertices.indices) {
            p2 = polygonVertices[i]
            // This is the shoelace (trapezoid) sum, whose sign depends on the vertex order. abs()
            // below makes clockwise and counter-clockwise lists give the same area.
            sum += (p1.latitude + p2.latitude) * (p1.longitude - p2.longitude)
            p1 = p2
        }
        return abs(sum / 2.0)
    }

    /**
     * Computes sum of all sub-triangles areas.
     *
     * @param point The point given by its [Coordinates].
     *
     * @return The sum of the areas.
     */
    private fun computeTriangleSubAreas(point: Coordinates): Double {
        var trianglesXArea = 0.0
        for (i in polygonVertices.indices) {
            val firstPoint = polygonVertices[i]
            val lastPoint = if (i == polygonVertices.indices.last)
                polygonVertices[0]
            else
                polygonVertices[i + 1]
            // Each triangle reuses area() through a three-vertex polygon: the point plus one edge,
            // with the last vertex wrapping back to the first.
            trianglesXArea += ConvexPolygon(
                listOf(
                    point,
                    firstPoint,
                    lastPoint
                )
            ).area()
        }
        return trianglesXArea
    }
}
