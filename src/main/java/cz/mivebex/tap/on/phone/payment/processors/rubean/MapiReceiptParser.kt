/*
 * Pulls single values out of the plain-text lines of a PaymentReceipt and returns each under a
 * fixed key as a list of strings, so callers can merge the maps. Each function returns an empty
 * map for a null receipt, and the functions share no state, so they can be called in any order.
 */
package cz.mivebex.tap.on.phone.payment.processors.rubean

import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.database.Transaction

import eu.elnerex.mapi.core.payment.PaymentReceipt

class MapiReceiptParser {

    companion object {

        fun parseAid(receipt: PaymentReceipt?): Map<String, List<String>> {

            //AID is the first 14 characters after the colon, N/A if the value is shorter
            val aidMap: MutableMap<String, List<String>> = mutableMapOf()

            if (receipt != null) {
                receipt.plainTextLines().forEach { line ->
                    if (line.contains("EMV-AID:")) {
                        val aid: String = try {
                            // Takes the text between the first and second colon, so "EMV-AID:
                            // ABCDEFGHIJKLMNOP" gives "ABCDEFGHIJKLMN", while a value under 14
                            // characters makes substring throw.
                            line.split(":")[1].trim().substring(0, 14)
                        } catch (e: StringIndexOutOfBoundsException) {
                            "N/A"
                        }
                        // A later EMV-AID line overwrites an earlier one.
                        aidMap["AID"] = listOf(aid)
                    }
                }
            }
            return aidMap
        }

        fun parseMerchantAddress(receipt: PaymentReceipt?): Map<String, List<String>> {
            val addressMap: MutableMap<String, List<String>> = mutableMapOf()
            if (receipt != null) {
                val lines: MutableList<String> = mutableListOf()

                // Address lines follow a line framed by dashes, up to the next blank line
                var foundAddress = false

                receipt.plainTextLines().forEach { line ->
                    if (foundAddress) {
                        if (line.isNotBlank()) lines.add(line)
                        else foundAddress = false
                    }
                    // This check runs after the collecting step, so the opening dash line is not
                    // itself added; "--- Shop ---", "Main St", "City", "" collects ["Main St",
                    // "City"].
                    if (line.matches(Regex("\\s*-.*-\\s*"))) {
                        foundAddress = true
                    }
                }
                // The key is set even when no dash line was found, giving an empty list.
                addressMap["merchantAddress"] = lines
            }
            return addressMap
        }

        fun parseOriginalStan(currentTrx: Transaction, receipt: PaymentReceipt?): Map<String, List<String>> {
            //For REVERSALS - parse original stan
            val stanMap: MutableMap<String, List<String>> = mutableMapOf()
            if (receipt != null && currentTrx.type == TransactionType.REVERSAL) {
                for (line in receipt.plainTextLines()) {
                    if (line.matches(Regex("^Orig.*")) && line.contains(":")) {
                        // Strips leading zeros, then pads to four characters: "000123" becomes
                        // "0123", all zeros become "0000", and "12345" stays unchanged; the last
                        // matching line wins.
                        val parsedStan = line.split(":")[1].trim().trimStart('0').padStart(4, '0')
                        stanMap["originalStan"] = listOf(parsedStan)
                    }
                }
            }
            return stanMap
        }
    }

}
