/*
 * Defines Room migrations that move the transactions table step by step from schema version 1 to
 * 8, one object for each adjacent pair. Room chains them by their start and end versions, so each
 * must leave exactly the schema the next one expects. Most structural steps rebuild the table:
 * they create transactions_new, copy the rows, drop the old table and rename the new one. SQLite's
 * ALTER TABLE cannot change column order, types or constraints in place.
 */
package cz.mivebex.tap.on.phone.app.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adding a nullable TEXT column keeps existing rows valid; each of them reads timeStamp as NULL.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE transactions ADD COLUMN timeStamp TEXT")
    }
}

/**
 * Rebuilds the table to exactly the column list and constraints written here, copying every column
 * by name, including id.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE transactions_new (type TEXT NOT NULL, transactionId TEXT, amount TEXT, currency TEXT, result TEXT NOT NULL, timeStamp TEXT, reversed INTEGER NOT NULL, merchantReceipt TEXT, customerReceipt TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT)")
        database.execSQL("INSERT INTO transactions_new (type, transactionId, amount, currency, result, timeStamp, reversed, merchantReceipt, customerReceipt, id) SELECT type, transactionId, amount, currency, result, timeStamp, reversed, merchantReceipt, customerReceipt, id FROM transactions")
        database.execSQL("DROP TABLE transactions")
        database.execSQL("ALTER TABLE transactions_new RENAME TO transactions")
    }
}

/**
 * All four new columns are nullable TEXT, so existing rows get NULL in each.
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE transactions ADD COLUMN invoiceID TEXT")
        database.execSQL("ALTER TABLE transactions ADD COLUMN refundAmountAvailable TEXT")
        database.execSQL("ALTER TABLE transactions ADD COLUMN referencedTrxSTAN TEXT")
        database.execSQL("ALTER TABLE transactions ADD COLUMN cardType TEXT")
    }
}

/**
 * Rebuilds the table with the four version-4 columns placed after id, copying every value by name
 * so no data changes.
 */
val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE transactions_new (type TEXT NOT NULL, transactionId TEXT, amount TEXT, currency TEXT, result TEXT NOT NULL, timeStamp TEXT, reversed INTEGER NOT NULL, merchantReceipt TEXT, customerReceipt TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT, refundAmountAvailable TEXT, referencedTrxSTAN TEXT, invoiceID TEXT, cardType TEXT)")
        database.execSQL("INSERT INTO transactions_new (type, transactionId, amount, currency, result, timeStamp, reversed, merchantReceipt, customerReceipt, id, refundAmountAvailable, referencedTrxSTAN, invoiceID, cardType) SELECT type, transactionId, amount, currency, result, timeStamp, reversed, merchantReceipt, customerReceipt, id, refundAmountAvailable, referencedTrxSTAN, invoiceID, cardType FROM transactions")
        database.execSQL("DROP TABLE transactions")
        database.execSQL("ALTER TABLE transactions_new RENAME TO transactions")
    }
}

/**
 * Database migration that reorders the transaction columns with [id] first, adds [state]
 * and renames timeStamp to timestamp
 */
val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // state is left out of the copy, so every migrated row has state NULL, and the old
        // timeStamp feeds the new timestamp column. currency is now NOT NULL, so any old row with
        // a NULL currency makes the INSERT fail and aborts the migration.
        database.execSQL("CREATE TABLE transactions_new (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, transactionId TEXT, result TEXT NOT NULL, state TEXT, amount TEXT, currency TEXT NOT NULL, timestamp TEXT, reversed INTEGER NOT NULL, cardType TEXT, refundAmountAvailable TEXT, referencedTrxSTAN TEXT, invoiceID TEXT, merchantReceipt TEXT, customerReceipt TEXT)")
        database.execSQL("INSERT INTO transactions_new (id, type, transactionId, result, amount, currency, timestamp, reversed, cardType, refundAmountAvailable, referencedTrxSTAN, invoiceID, merchantReceipt, customerReceipt) SELECT id, type, transactionId, result, amount, currency, timeStamp, reversed, cardType, refundAmountAvailable, referencedTrxSTAN, invoiceID, merchantReceipt, customerReceipt FROM transactions")
        database.execSQL("DROP TABLE transactions")
        database.execSQL("ALTER TABLE transactions_new RENAME TO transactions")
    }
}

/**
 * Database migration for changes in enum types, restructured [amount] and removal of [state]
 * This does not remove transactions with outdated card types
 * Receipts are converted from raw text to JSON
 */
val MIGRATION_6_7 = object : Migration(6, 7) {
    // Steps must stay in this order: mapping tables, new table, row copy, receipt rewrite, drop
    // and rename, then mapping cleanup. The receipt updates read the old text from transactions,
    // so they must run before that table is dropped. Each LF starts a new JSON line; backslashes
    // and quotes are escaped, and CR becomes the two characters \r. For example, Total 5 CR LF
    // Thanks gives {"lines":[{"text":"Total 5\r"},{"text":"Thanks"}]}. Empty or NULL receipts
    // match no row in the subquery, so the column stays NULL.
    override fun migrate(database: SupportSQLiteDatabase) {

        // ##### Temporary validation tables #####

        // mapping table of old integer transaction results to new names
        database.execSQL("CREATE TABLE IF NOT EXISTS `tmp_resultMapping` (oldresult INTEGER, newresult TEXT);")
        // The copy joins on these rows with an inner JOIN, so a transaction whose old result is
        // NULL or outside 0 to 6 is not carried into the new table. A NULL refundAmountAvailable
        // becomes 0 to fit its new NOT NULL column. amount is copied unchanged, so it must already
        // be non-null.
        database.execSQL(
            """INSERT INTO tmp_resultMapping VALUES
            (0, "FAILURE"),
            (1, "SUCCESS"),
            (2, "TECHNICAL_ERROR"),
            (3, "TERMINAL_UNAVAILABLE_ERROR"),
            (4, "TERMINAL_CONNECTION_ERROR"),
            (5, "DEVICE_UNAVAILABLE_ERROR"),
            (6, "IGNORED");"""
        )

        // mapping table of old card type names to new names
        database.execSQL("CREATE TABLE IF NOT EXISTS `tmp_cardMapping` (oldcard TEXT, newcard TEXT);")
        // The LEFT JOIN keeps rows whose card name has no entry here, and coalesce stores UNKNOWN
        // for them. So MASTER_CARD becomes MASTERCARD, and any unlisted name or NULL becomes
        // UNKNOWN.
        database.execSQL(
            """INSERT INTO tmp_cardMapping VALUES
            ("VISA", "VISA"),
            ("MASTER_CARD", "MASTERCARD"),
            ("UNKNOWN", "UNKNOWN");"""
        )

        // ##### Prepare restructured table #####

        // Update DB structure
        database.execSQL("CREATE TABLE IF NOT EXISTS `transactions_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT NOT NULL, `transactionId` TEXT, `amount` INTEGER NOT NULL, `currency` TEXT NOT NULL, `result` TEXT NOT NULL, `timestamp` TEXT, `reversed` INTEGER NOT NULL, `cardType` TEXT, `refundAmountAvailable` INTEGER NOT NULL, `referencedTrxSTAN` TEXT, `invoiceID` TEXT, `merchantReceipt` TEXT, `customerReceipt` TEXT)")

        // Copy data to new structure transformed into valid columns
        // This does not remove transactions with outdated card types
        database.execSQL(
            """INSERT INTO transactions_new (id, type, transactionId, amount, currency, result, timestamp, reversed, cardType, refundAmountAvailable, referencedTrxSTAN, invoiceID)
SELECT t.id, t.type, t.transactionId, t.amount, t.currency, newresult, t.timeStamp, t.reversed, coalesce(newcard, "UNKNOWN") as newcard, coalesce(t.refundAmountAvailable, 0), t.referencedTrxSTAN, t.invoiceID
    FROM transactions t
 JOIN tmp_resultMapping rm ON t.result = rm.oldresult  
 LEFT JOIN tmp_cardMapping cm ON t.cardType = cm.oldcard"""
        )

        // Correctly convert receipts from raw text to JSON
        database.execSQL(
            """UPDATE transactions_new
    SET merchantReceipt = (
        SELECT  '{"lines":[{"text":"' || REPLACE(REPLACE(REPLACE(REPLACE(t.merchantReceipt, '\', '\\'), '"', '\"'), X'0D', '\r'), X'0A', '"},{"text":"') || '"}]}' as receiptNew
        FROM transactions t
        WHERE t.id = transactions_new.id AND t.merchantReceipt != ''
    )"""
        )

        // Correctly convert receipts from raw text to JSON
        database.execSQL(
            """UPDATE transactions_new
    SET customerReceipt = (
        SELECT  '{"lines":[{"text":"' || REPLACE(REPLACE(REPLACE(REPLACE(t.customerReceipt, '\', '\\'), '"', '\"'), X'0D', '\r'), X'0A', '"},{"text":"') || '"}]}' as receiptNew
        FROM transactions t
        WHERE t.id = transactions_new.id AND t.customerReceipt != ''
    )"""
        )

        // ##### Set restructured table production #####

        // Remove changed table layout
        database.execSQL("DROP TABLE transactions")

        // Rename new table to transactions.
        database.execSQL("ALTER TABLE transactions_new RENAME TO transactions")

        // ##### Remove temporary validation tables #####
        database.execSQL("DROP TABLE tmp_resultMapping")
        database.execSQL("DROP TABLE tmp_cardMapping")
    }
}

/**
 * Database migration renaming column invoiceID to [referenceNumber]
 */
val MIGRATION_7_8 = object : Migration(7, 8) {
    // Same rebuild pattern. Values are matched by position, so invoiceID, twelfth in the SELECT
    // list, lands in referenceNumber, twelfth in the INSERT list. Every other column and each id
    // keep their values.
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE transactions_new (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT NOT NULL, `transactionId` TEXT, `amount` INTEGER NOT NULL, `currency` TEXT NOT NULL, `result` TEXT NOT NULL, `timestamp` TEXT, `reversed` INTEGER NOT NULL, `cardType` TEXT, `refundAmountAvailable` INTEGER NOT NULL, `referencedTrxSTAN` TEXT, `referenceNumber` TEXT, `merchantReceipt` TEXT, `customerReceipt` TEXT)")
        database.execSQL("INSERT INTO transactions_new (`id`, `type`, `transactionId`, `amount`, `currency`, `result`, `timestamp`, `reversed`, `cardType`, `refundAmountAvailable`, `referencedTrxSTAN`, `referenceNumber`, `merchantReceipt`, `customerReceipt`) SELECT `id`, `type`, `transactionId`, `amount`, `currency`, `result`, `timestamp`, `reversed`, `cardType`, `refundAmountAvailable`, `referencedTrxSTAN`, `invoiceID`, `merchantReceipt`, `customerReceipt` FROM transactions")
        database.execSQL("DROP TABLE transactions")
        database.execSQL("ALTER TABLE transactions_new RENAME TO transactions")
    }
}
