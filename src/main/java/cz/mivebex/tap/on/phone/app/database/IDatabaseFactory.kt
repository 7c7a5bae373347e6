/*
 * Declares a factory that produces the Room AppDatabase instance.
 */
package cz.mivebex.tap.on.phone.app.database

interface IDatabaseFactory {
    fun createDB(): IDatabaseModule.AppDatabase
}
