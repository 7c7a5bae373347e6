/*
 * Loads every XML receipt template from the app's assets and checks that three named ones
 * validate. It then prints cs_receipt for an approved sale and a declined one, and checks the
 * lines. The Values binding answers keys from a map and walks the merchant address as a
 * collection. initialize must run before lines looks up a template by name.
 */
package cz.mivebex.tap.on.phone

import cz.mivebex.print.out.template.PrintOutTemplate
import cz.mivebex.print.out.template.processor.ITemplateKeyValueBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The receipt templates of src/main/assets/receipts, loaded, validated and printed by the template library. */
class ReceiptTemplatesTest {

    /**
     * Any key other than merchantAddress.row that the map lacks throws IllegalStateException
     * carrying the key, so a template asking for an unbound value fails the test.
     */
    private class Values(private val values: Map<String, String>, private val address: List<String>) : ITemplateKeyValueBinding {
        private var index = 0
        override fun find(key: String): String =
            if (key == "merchantAddress.row") address[index] else values[key] ?: throw IllegalStateException(key)
        /**
         * keyCollection is not read, so every collection shares this one index. hasNext resets the
         * index to 0 when it returns false, so the next print starts again at the first row.
         */
        override fun hasNext(keyCollection: String): Boolean = (index < address.size).also { if (!it) index = 0 }
        override fun next(keyCollection: String) { index++ }
    }

    private val sale = mapOf("date" to "17.12.2025", "time" to "12:30:00", "TID" to "T0001", "billNumber" to "000042",
        "paymentSTAN" to "0123", "panMasked" to "**** 1234", "AIDName" to "VISA", "AID" to "A0000000031010",
        "panInputTypeChar" to "C", "referenceNumber" to "N/A", "amount" to "1 234,50", "currencyCode" to "CZK",
        "trxResultState" to "SUCCESS", "transactionTypeName" to "SALE", "authCode" to "123456", "answerCode" to "00000",
        "printErrorCode" to "0", "returnCode" to "00000", "isReceiptCopy" to "1")

    /**
     * The !! fails when no template has that name or a printed line has no text. The address is
     * always the two rows Shop and Main street 1.
     */
    private fun lines(name: String, values: Map<String, String>) =
        PrintOutTemplate.print(PrintOutTemplate.getTemplate(name)!!, Values(values, listOf("Shop", "Main street 1"))).map { it.text!! }

    @Test
    fun allThreeTemplatesLoadValidateAndFollowTheTransaction() {
        val xml = File("../src/main/assets/receipts").listFiles()!!.filter { it.name.endsWith(".xml") }.map { it.readText() }
        assertTrue(PrintOutTemplate.initialize(*xml.toTypedArray()))
        listOf("cs_receipt", "sk_receipt", "hu_receipt").forEach { assertTrue(it, PrintOutTemplate.validate(PrintOutTemplate.getTemplate(it))) }

        val approved = lines("cs_receipt", sale)
        assertEquals("Shop", approved[0].trim())
        assertTrue(approved.any { it.contains("1 234,50 CZK") } && approved.any { it.trim() == "SCHVALENO" })
        assertTrue(approved.none { it.contains("Variabilni symbol") } && approved.any { it.trim() == "KOPIE PRO ZAKAZNIKA" })

        val declined = lines("cs_receipt", sale + mapOf("trxResultState" to "FAILURE", "referenceNumber" to "INV42",
            "printErrorCode" to "1", "isReceiptCopy" to "0"))
        assertTrue(declined.any { it.trim() == "ZAMITNUTO" } && declined.none { it.contains("Autorizacni kod") })
        assertTrue(declined.any { it.contains("INV42") } && declined.any { it.startsWith("Kod chyby:") })
        // Every line of the declined print must be exactly 32 characters wide, padding included.
        assertTrue(declined.all { it.length == 32 } && declined.any { it.trim() == "KOPIE PRO OBCHODNIKA" })
    }
}
