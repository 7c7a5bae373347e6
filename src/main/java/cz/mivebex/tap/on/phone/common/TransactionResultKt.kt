/*
 * Extension checks that classify a TransactionResult as failed; JvmName gives Java callers the
 * class name TransactionResultKt.
 */
@file:JvmName("TransactionResultKt")

package cz.mivebex.tap.on.phone.common

import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState

/**
 * An error message alone is not enough: a result that carries receipt data is not counted as an
 * error even when error is set.
 */
fun TransactionResult.isError(): Boolean =
    this.error != null
            &&
            this.receiptData == null

fun TransactionResult.isErrorBusy(): Boolean =
    isError()
            &&
            this.resultState == TransactionResultState.TERMINAL_BUSY_ERROR
