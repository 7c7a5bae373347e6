package cz.mivebex.tap.on.phone.common

/**
 * Indicates that another transaction is running.
 */
data class TransactionBusy(val delay: Long)
