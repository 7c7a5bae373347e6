package cz.mivebex.tap.on.phone.common

import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.payment.Currency

/**
 * Specifies the context for each transaction.
 */
data class TransactionContext(
    val amount: Long,
    val currency: Currency,
    val referenceNumber: String? = null,
    val referencedTrx: Transaction? = null
)
