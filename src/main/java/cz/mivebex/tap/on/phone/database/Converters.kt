/*
 * Room type converters that store DateTime values as ISO strings and Receipt objects as Gson JSON,
 * and read both back on query. A null passes through as null in both directions, and a Receipt
 * that cannot be parsed comes back as null instead of throwing.
 */
package cz.mivebex.tap.on.phone.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import cz.mivebex.tap.on.phone.payment.receipt.Receipt
import org.joda.time.DateTime
import org.slf4j.Logger
import org.slf4j.LoggerFactory

// --- DATABASE TYPE CONVERTERS

class Converters {

    private val LOGGER: Logger = LoggerFactory.getLogger(Converters::class.java)

    @TypeConverter
    fun fromDateTimeString(value: String?): DateTime? {
        // DateTime.parse reads the ISO format that toString writes, so a stored value round-trips
        // with its offset.
        return value?.let { DateTime.parse(it) }
    }

    @TypeConverter
    fun toDateTime(value: DateTime?): String? {
        return value?.let { it.toString() }
    }

    @TypeConverter
    fun toReceipt(value: Receipt?): String? = value?.let { Gson().toJson(it) }

    @TypeConverter
    fun fromReceiptString(value: String?): Receipt? {
        try {
            // For a null column Gson returns null, and malformed JSON is caught below, so a bad
            // row yields null instead of failing the query.
            return Gson().fromJson(value, Receipt::class.java)
        } catch (ex: Exception) {
            LOGGER.warn("Cannot create Receipt from string: $value")
        }
        return null
    }
}
