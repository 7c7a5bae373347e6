/*
 * Describes one stored payment operation as a Room row in the transactions table, holding its
 * type, amount, currency, outcome, reversal flag, refundable remainder, reference data and both
 * receipts.
 */
package cz.mivebex.tap.on.phone.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import cz.mivebex.tap.on.phone.common.TransactionType
import cz.mivebex.tap.on.phone.payment.Currency
import cz.mivebex.tap.on.phone.payment.card.CardType
import cz.mivebex.tap.on.phone.payment.receipt.Receipt
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import java.io.Serializable
import org.joda.time.DateTime

/**
 * The id stays null until insert, when Room generates it; result defaults to FAILURE, so a row
 * saved before its outcome is set reads as failed.
 */
@Entity(tableName = "transactions")
data class Transaction(
        @PrimaryKey(autoGenerate = true) var id: Long? = null,
        var type: TransactionType,
        var transactionId: String? = null,
        var amount: Long,
        var currency: Currency,
        var result: TransactionResultState = TransactionResultState.FAILURE,
        var timestamp: DateTime? = null,
        var reversed: Boolean = false,
        var cardType: CardType? = CardType.UNKNOWN,
        var refundAmountAvailable: Long = 0,
        var referencedTrxSTAN: String? = null,
        var referenceNumber: String? = null,
        var merchantReceipt: Receipt? = null,
        var customerReceipt: Receipt? = null,

        ) : Serializable
