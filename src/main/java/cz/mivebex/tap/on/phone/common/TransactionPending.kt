package cz.mivebex.tap.on.phone.common

/**
 * Indicates that a transaction is pending.
 */
data class TransactionPending(var attempt: Int) {
}
