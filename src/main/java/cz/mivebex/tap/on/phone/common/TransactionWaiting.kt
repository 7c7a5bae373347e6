/*
 * Pairs a delay value with the attempt number it belongs to.
 */
package cz.mivebex.tap.on.phone.common

data class TransactionWaiting(
    val delay: Long,
    val attempt: Int
)
