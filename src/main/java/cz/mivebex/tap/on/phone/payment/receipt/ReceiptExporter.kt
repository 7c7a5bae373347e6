/*
 * Writes a list of transactions to the destination file, either as a PDF built from an HTML table
 * or as semicolon-separated text. Both exporters read the same Transaction fields and resolve
 * their labels and type names through the held Context. Both also share getTrxState for the result
 * text. exportPdf only truncates the file itself and passes the file to the PDF library for
 * writing, while exportCsv writes every line through its own PrintWriter.
 */
package cz.mivebex.tap.on.phone.payment.receipt

import android.content.Context
import android.print.PDFPrint
import com.tejpratapsingh.pdfcreator.utils.PDFUtil
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.utils.getFormattedValue
import java.io.File

class ReceiptExporter(var context: Context, var destination: File) {

    /**
     * Builds the table markup in memory, fills the {content} placeholder of the html string
     * resource, then hands the result to PDFUtil. The writer opened below never receives any
     * output. Results arrive only through the listener: success is ignored and errors are only
     * printed, so the caller gets no signal either way.
     */
    fun exportPdf(items: List<Transaction>) {

        val html = StringBuilder()

        // opening the writer creates or truncates the destination file before the PDF is generated
        destination.printWriter().use {
            html.append("<table>")
            html.append("""
                <thead>
                    <tr>
                        <th rowspan="3" class="row">${context.getString(R.string.transaction_detail_date)}</th>
                        <th colspan="2" class="row">${context.getString(R.string.transaction_detail_trx_id)}</th>
                        <th rowspan="3" class="row">${context.getString(R.string.transaction_detail_amount)}</th>
                    </tr>
                </thead>
                <tbody>
                """.trimIndent())

            // Each transaction fills three table rows. The date and amount cells span all three
            // rows, and the id spans both middle columns. The second row holds type and state, and
            // the third holds the reference number. A missing timestamp is interpolated as the
            // text null, while a missing reference number becomes empty.
            for (i in items) {
                val date = i.timestamp?.toString("yyyy-MM-dd HH:mm")
                val transactionId = i.transactionId
                val amount = i.amount.getFormattedValue()
                val currency = i.currency
                val type = context.getString(R.string.transaction_detail_type)
                val itemType = context.getString(i.type.typeResId)
                val state = context.getString(R.string.transaction_detail_state)
                val trxState = getTrxState(i.result)
                val referenceNumberString = context.getString(R.string.transaction_detail_reference_number)
                val referenceNumber = i.referenceNumber ?: ""

                html.append("""
                        <tr>
                            <td rowspan="3" class="row">$date</td>
                            <td colspan="2">$transactionId</td>                                                   
                            <td rowspan="3" class="row">$amount $currency</td>
                        </tr>
                        <tr>
                            <td>${type}: $itemType</td>                    
                            <td>${state}: $trxState</td>
                        </tr>  
                        <tr>
                            <td class="row" colspan="2">${referenceNumberString}: $referenceNumber</td> 
                        </tr>
                    """.trimIndent())
            }

            html.append("</tbody>")
            html.append("""</table>""")
        }

        val template = context.getString(R.string.html)
        val finalHtml = template.replace("{content}", html.toString())

        val listener = object : PDFPrint.OnPDFPrintListener {
            override fun onSuccess(file: File?) {

            }

            override fun onError(exception: Exception) {
                exception.printStackTrace()
            }
        }

        PDFUtil.generatePDFFromHTML(context, destination, finalHtml, listener)

    }

    /**
     * Writes one header line, then one line per transaction, each with eight fields joined by
     * semicolons in the same order as the header.
     */
    fun exportCsv(items: List<Transaction>) {
        destination.printWriter().use { out ->
            val date = context.getString(R.string.transaction_detail_date)
            val time = context.getString(R.string.transaction_detail_time)
            val trxId = context.getString(R.string.transaction_detail_trx_id)
            val type = context.getString(R.string.transaction_detail_type)
            val state = context.getString(R.string.transaction_detail_state)
            val amount = context.getString(R.string.transaction_detail_amount)
            val currency = context.getString(R.string.transaction_detail_currency)
            val referenceNumber = context.getString(R.string.transaction_detail_reference_number)

            // trimIndent strips the common indent, and removing the newlines joins the fields into
            // one line. Because of this, no field's text may itself contain a line break.
            out.println("""
                    $date;
                    $time;
                    $trxId;
                    $type; 
                    $state; 
                    $amount;
                    $currency;
                    $referenceNumber
                """.trimIndent().replace("\n", ""))

            for (i in items) {
                val dateString = i.timestamp?.toString("yyyy-MM-dd")
                val timeString = i.timestamp?.toString("HH:mm")
                val transactionId = i.transactionId
                val itemType = context.getString(i.type.typeResId)
                val trxState = getTrxState(i.result)
                val amountString = i.amount.getFormattedValue()
                val currencyString = i.currency
                // A null reference number is written as the text null, whereas the PDF export
                // leaves it empty. A null timestamp gives null in both the date and time fields.
                val referenceNumberString = i.referenceNumber

                out.println("""
                    $dateString;
                    $timeString;
                    $transactionId;
                    $itemType;
                    $trxState;
                    $amountString;
                    $currencyString;
                    $referenceNumberString
                """.trimIndent().replace("\n", "")
                )
            }
        }
    }

    /**
     * Resolves the extended title of the result state. If the Context has no resources the result
     * is null, and both exporters then print it as null.
     */
    private fun getTrxState(state: TransactionResultState): String? =
        context.resources?.getString(state.titleExtendedResId)
}
