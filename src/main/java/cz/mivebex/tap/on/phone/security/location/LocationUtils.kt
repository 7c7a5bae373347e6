package cz.mivebex.tap.on.phone.security.location

/**
 * Each country is a union of convex pieces, because containsPoint is only valid for convex shapes.
 * A point counts as in the country when any piece contains it.
 */
object LocationUtils {

    /**
     * Available supported currently countries.
     */
    enum class Country {
        /**
         * A new constant needs a branch in isLocatedIn, because that when is an exhaustive
         * expression.
         */
        CZ,
        HU
    }

    /**
     * Geographical area of the Czech Republic. The area is made by set of points which create a polygon. All polygons
     * are convex.
     */
    private val CZE_1 = ConvexPolygon(
        listOf(
            Coordinates(50.3537522256, 11.9184628129),      //Tachov
            Coordinates(49.2956321687, 12.6600399613),      //Klásterský Mlýn
            Coordinates(48.4144936502, 14.39917624),        //Horní Dvorce
            Coordinates(48.8689269125, 15.2978570759),      //Valtrovice
            Coordinates(50.9300999343, 14.1506105661)       //Alt Daubitz GEO center CZ 1
        )
    )
    /**
     * The pieces share vertices, so neighbouring pieces meet along common edges. A point on a
     * shared edge is contained by both, so the seams leave no gap.
     */
    private val CZE_2 = ConvexPolygon(
        listOf(
            Coordinates(50.9300999343, 14.1506105661),      //Alt Daubitz GEO center CZ 1
            Coordinates(48.8689269125, 15.2978570759),      //Valtrovice
            Coordinates(50.3269328177, 17.8326773643),      //Andělská Hora
            Coordinates(51.1028858274, 14.5461183786),      //Rothwasser
            Coordinates(51.0476645082, 14.179174751)        //Steinigtwolmsdorf
        )
    )

    private val CZE_3 = ConvexPolygon(
        listOf(
            Coordinates(50.3269328177, 17.8326773643),      //Andělská Hora
            Coordinates(48.8689269125, 15.2978570759),      //Valtrovice
            Coordinates(50.446716249, 16.4170892537),       //Žamberk
            Coordinates(50.6435937434, 16.4939935505),      //Albrechtičky
            Coordinates(51.0889142007, 15.0188040733)       //Grunau
        )
    )

    private val CZE_4 = ConvexPolygon(
        listOf(
            Coordinates(48.8689269125, 15.2978570759),      //Valtrovice
            Coordinates(48.5586704314, 16.9469046593),      //Bořetice
            Coordinates(50.1887366921, 16.7085018754),      //Dobříkov  GEO center CZ 2
            Coordinates(50.446716249, 16.4170892537)        //Žamberk
        )
    )

    private val CZE_5 = ConvexPolygon(
        listOf(
            Coordinates(50.1887366921, 16.7085018754),      //Dobříkov GEO center CZ 2
            Coordinates(50.1019625366, 17.8392702341),      //Andělská Hora
            Coordinates(50.3269328177, 17.8326773643),
            Coordinates(50.5162753165, 16.8949945271)       //Rychnov nad Kněžnou
        )
    )

    private val CZE_6 = ConvexPolygon(
        listOf(
            Coordinates(50.1887366921, 16.7085018754),      //Dobříkov GEO center CZ 2
            Coordinates(48.5586704314, 16.9469046593),      //Bořetice
            Coordinates(48.9952328056, 18.1290346384),      //Záhořovice
            Coordinates(49.5913631469, 18.9903616905),      //Paskov
            Coordinates(50.0146780908, 18.4718075395),      //Reřiška Potok
            Coordinates(50.1019625366, 17.8392702341)       //Andělská Hora
        )
    )

    /**
     * Geographical area of the Hungarian Republic. The area is made by set of points which create a polygon. All
     * polygons are convex.
     */
    private val HUN_1 = ConvexPolygon(
        listOf(
            Coordinates(47.9997208714, 16.5248925984),      //Pama
            Coordinates(46.851798445, 15.9893091023),       //Nagykanizsa
            Coordinates(45.7866436243, 17.4845480919),      //Nemesgyékes
            Coordinates(45.688111335, 18.5183613002),       //Vitoli GEO center HUN 1
            Coordinates(47.8133971989, 17.7998551726),      //Csákánydoroszlő
            Coordinates(48.0746503919, 17.4373063445)       //Baglod
        )
    )

    private val HUN_2 = ConvexPolygon(
        listOf(
            Coordinates(45.688111335, 18.5183613002),       //Vitoli GEO center HUN 1
            Coordinates(46.1748504639, 21.195730269),       //Gyula
            Coordinates(47.8650163114, 18.623829782),       //Losonc
            Coordinates(47.8133971989, 17.7998551726)      //Csákánydoroszlő
        )
    )

    private val HUN_3 = ConvexPolygon(
        listOf(
            Coordinates(46.1748504639, 21.195730269),       //Gyula
            Coordinates(48.3265487105, 20.1580707729),      //Jósvðfô GEO center HUN 2
            Coordinates(48.1589984894, 18.7281998992),      //Békðsmegyer
            Coordinates(47.8650163114, 18.623829782)        //Losonc
        )
    )

    private val HUN_4 = ConvexPolygon(
        listOf(
            Coordinates(46.1748504639, 21.195730269),       //Gyula
            Coordinates(48.0343528837, 23.0194607377),      //Rosvigovo
            Coordinates(48.6048232019, 21.9422507286),      //Tabåjdfalva
            Coordinates(48.5946515948, 20.4041647911),      //Mågocs
            Coordinates(48.3265487105, 20.1580707729)       //Jósvðfô
        )
    )

    /**
     * Returns true if geographical coordinates are located inside a selected geographical area. If area is not set
     * returns true. Only the first country of the list is checked.
     *
     * @param countries The list of the selected countries.
     */
    fun Coordinates.isLocatedIn(countries: List<Country>): Boolean =
        if (countries.isEmpty()) {
            // An empty list means no area restriction, so every point passes.
            true
        } else {
            // Only the first entry decides. For [HU, CZ] only Hungary is checked and CZ is
            // ignored.
            when (countries.first()) {
                Country.CZ -> {
                    isLocatedInCze(this)
                }
                Country.HU -> {
                    isLocatedInHun(this)
                }
            }
        }

    /**
     * Returns the point location. Tracks coordinates and check whether they are inside of the Czech Republic.
     *
     * @param Coordinates Latitude and longitude of the tracked point.
     *
     * @return True if the point is located inside of the Czech Republic.
     *         False otherwise.
     */
    private fun isLocatedInCze(coordinates: Coordinates): Boolean {
        // The checks stop at the first piece that contains the point. Piece order changes only the
        // cost, never the result.
        return (
                CZE_1.containsPoint(coordinates)
                        || CZE_2.containsPoint(coordinates)
                        || CZE_3.containsPoint(coordinates)
                        || CZE_4.containsPoint(coordinates)
                        || CZE_5.containsPoint(coordinates)
                        || CZE_6.containsPoint(coordinates)
                )
    }

    /**
     * Returns the point location. Tracks coordinates and checks whether they are inside of the Hungarian Republic.
     *
     * @param coordinates Latitude and longitude of the tracked point.
     *
     * @return True if the point is located inside of the Hungarian Republic.
     *         False otherwise.
     */
    private fun isLocatedInHun(coordinates: Coordinates): Boolean {
        // Same short-circuit as for CZ; the order of the pieces does not change the result.
        return HUN_1.containsPoint(coordinates)
                || HUN_2.containsPoint(coordinates)
                || HUN_3.containsPoint(coordinates)
                || HUN_4.containsPoint(coordinates)
    }
}
