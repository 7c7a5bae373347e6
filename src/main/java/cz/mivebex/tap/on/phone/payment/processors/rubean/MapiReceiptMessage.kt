/*
 * Holds the fields of a receipt as plain mutable properties, either filled one by one after
 * build() or read from JSON by buildFromString(). Every property starts null except isJsonReceipt,
 * so an instance from build() carries no receipt data until set.
 */
package cz.mivebex.tap.on.phone.payment.processors.rubean

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import cz.mivebex.tap.on.phone.payment.Currency

class MapiReceiptMessage {
    var tid: String? = null
    var mid: Long? = null
    var receiptNumber: Int? = null
    var amount: String? = null
    var currencyNumeric: Int? = null
    var currency: Currency? = null
    var traceNumber: String? = null
    var date: String? = null
    var time: String? = null
    var merchantHeaders: List<String>? = null
    var maskedPan: String? = null
    var cardSequenceNumber: String? = null
    var externalResponseCode: String? = null
    var paymentType: String? = null
    var emvDol: String? = null
    var transactionType: String? = null
    var authorizationCode: String? = null
    var cardDataEntryMode: String? = null
    var emvAid: String? = null
    var originalTraceNumber: String? = null
    var receiptMode: String? = null
    var answerCode: String? = null
    var cardBrand: String? = null
    /**
     * The JSON key is lowercase "minorunits"; every other property is matched by its own name.
     */
    @SerializedName("minorunits")
    var minorUnits: Int? = null
    var isJsonReceipt: Boolean = true

    companion object {

        fun build(): MapiReceiptMessage {
            return MapiReceiptMessage()
        }

        fun buildFromString(messageString: String): MapiReceiptMessage {
            // Gson fills a fresh instance from the matching JSON keys, and keys missing from the
            // text keep their initial values, so isJsonReceipt stays true unless the JSON sets it.
            return GsonBuilder().create().fromJson(messageString, object : TypeToken<MapiReceiptMessage>() {}.type)
        }
    }


}
