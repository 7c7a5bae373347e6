/*
 * One latitude and longitude pair, compared by value as a data class.
 */
package cz.mivebex.tap.on.phone.security.location

data class Coordinates(val latitude: Double, val longitude: Double)
