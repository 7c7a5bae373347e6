/*
 * Builds the app's Room database on top of SQLCipher. Before the builder is finished, an existing
 * plain database file is encrypted in place with a key read from the device settings. The same key
 * is then handed to the open-helper factory, so Room opens the file through SQLCipher.
 */
package cz.mivebex.tap.on.phone.database

import android.content.Context
import android.provider.Settings
import androidx.room.Room
import com.commonsware.cwac.saferoom.SQLCipherUtils
import cz.mivebex.tap.on.phone.app.database.IDatabaseFactory
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.database.MIGRATION_1_2
import cz.mivebex.tap.on.phone.app.database.MIGRATION_2_3
import cz.mivebex.tap.on.phone.app.database.MIGRATION_3_4
import cz.mivebex.tap.on.phone.app.database.MIGRATION_4_5
import cz.mivebex.tap.on.phone.app.database.MIGRATION_5_6
import cz.mivebex.tap.on.phone.app.database.MIGRATION_6_7
import cz.mivebex.tap.on.phone.app.database.MIGRATION_7_8
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import org.slf4j.LoggerFactory

class AndroidDBFactory(private val context: Context) : IDatabaseFactory {

    companion object {
        private const val databaseName = "database-name"
        @JvmStatic private val LOGGER = LoggerFactory.getLogger(AndroidDBFactory::class.java)
    }

    override fun createDB(): IDatabaseModule.AppDatabase {

        // Migrations cover each step from version 1 to 8, and Room chains them, so a version 3
        // file runs MIGRATION_3_4 through MIGRATION_7_8 in order.
        val db = Room.databaseBuilder(context, IDatabaseModule.AppDatabase::class.java, databaseName)
            .addMigrations(
                MIGRATION_1_2, MIGRATION_2_3,
                MIGRATION_3_4, MIGRATION_4_5,
                MIGRATION_5_6, MIGRATION_6_7,
                MIGRATION_7_8
            )

        // If no migration path exists for the stored version, Room drops and recreates the tables
        // instead of failing, and the stored rows are lost.
        db.fallbackToDestructiveMigration()
        LOGGER.info("DB encryption check.")
        // The device's ANDROID_ID serves as the SQLCipher passphrase
        val passphrase: CharArray = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).toCharArray()
        // Only the UNENCRYPTED state triggers conversion, and every other state falls to the else
        // branch. This check runs before build so that the file on disk matches the key given to
        // the factory below.
        if (SQLCipherUtils.getDatabaseState(context, databaseName) == SQLCipherUtils.State.UNENCRYPTED) {
            try {
                SQLCipherUtils.encrypt(context, databaseName, passphrase)
                LOGGER.info("[RELEASE BUILD] DB was encrypted.")
            } catch (ex: Exception) {
                LOGGER.error("[RELEASE BUILD] Error when encrypting unencrypted DB: ${ex.message}.")
            }
        } else {
            LOGGER.info("[RELEASE BUILD] DB is encrypted already.")
        }
        // getBytes turns the char passphrase into the byte key that SupportFactory expects.
        db.openHelperFactory(SupportFactory(SQLiteDatabase.getBytes(passphrase)))

        return db.build()
    }
}
