package cz.mivebex.tap.on.phone.payment.transaction

/**
 * Null is never pending. Any state not in this list counts as pending, so a new enum value stays
 * pending until it is added here.
 */
fun TransactionResultState?.isPending(): Boolean {
    if (this == null) {
        return false
    }

    return this !in arrayOf(
        TransactionResultState.FAILURE,
        TransactionResultState.SUCCESS,
        TransactionResultState.DECLINED_MANUALLY,
        TransactionResultState.APPROVED_MANUALLY,
        TransactionResultState.IGNORED,
        TransactionResultState.INVALID,
        TransactionResultState.STOPPED,
        TransactionResultState.STOPPED_REVERSAL,
        TransactionResultState.TERMINAL_BUSY_ERROR
    )
}

/**
 * Null never matches, so a null state returns false.
 */
fun TransactionResultState?.isResolvedManually(): Boolean {
    return this in arrayOf(
        TransactionResultState.APPROVED_MANUALLY,
        TransactionResultState.DECLINED_MANUALLY,
        TransactionResultState.IGNORED,
        TransactionResultState.STOPPED,
        TransactionResultState.STOPPED_REVERSAL
    )
}

fun TransactionResultState?.isApproved(): Boolean {
    return this in arrayOf(
        TransactionResultState.SUCCESS,
        TransactionResultState.APPROVED_MANUALLY
    )
}
