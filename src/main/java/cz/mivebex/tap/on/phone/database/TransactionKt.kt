/*
 * Refundable means a SUCCESS row whose refundAmountAvailable is nonzero and differs from amount;
 * APPROVED_MANUALLY rows never qualify.
 */
@file:JvmName("TransactionKt")

package cz.mivebex.tap.on.phone.database

import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState

fun Transaction.isRefundable(): Boolean {
	if (this.refundAmountAvailable != 0L && this.amount != this.refundAmountAvailable && result == TransactionResultState.SUCCESS) {
		return true
	}
	return false
}
