/*
 * Mutable holder for the outcome of one payment transaction: its state, identifiers and response
 * codes, card and receipt data, and an optional error message.
 */
package cz.mivebex.tap.on.phone.common

import cz.mivebex.tap.on.phone.payment.card.CardData
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import org.joda.time.DateTime

/**
 * Every field has a default, so an empty instance starts in the UNKNOWN state with all other
 * values null.
 */
data class TransactionResult(
    var id: String? = null,
    var resultState: TransactionResultState = TransactionResultState.UNKNOWN,
    var timestamp: DateTime? = null,
    var tid: String? = null,
    var returnCode: String? = null,
    var answerCode: String? = null,
    var approvalCode: String? = null,
    var stan: String? = null,
    var cardData: CardData? = null,
    var receiptData: ReceiptData? = null,
    var error: String? = null,
)
