/*
 * Maps each transaction outcome to the Android string, drawable and color resources used to show
 * it, and classifies outcomes through extension functions on the nullable enum type. isPending
 * treats any state outside a fixed final set as still pending and counts null as not pending.
 * isResolvedManually and isApproved test membership in smaller sets and return false for null.
 * Several states share resources, so distinct states can look identical on screen.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import cz.mivebex.tap.on.phone.R

/**
 * Each constant supplies a short title, a longer title, a main icon, an optional white icon and a
 * color, all as resource ids.
 */
enum class TransactionResultState(
    val titleResId: Int,
    val titleExtendedResId: Int,
    val drawableResId: Int,
    val whiteDrawableResId: Int? = null,
    val colorResId: Int
) {

    FAILURE(R.string.transaction_result_state_declined,
        R.string.transaction_result_state_extended_declined,
        R.drawable.ic_cancel_red_24, R.drawable.ic_cancel_white_24,
        R.color.colorRed),
    SUCCESS(R.string.transaction_result_state_approved,
        R.string.transaction_result_state_extended_approved,
        R.drawable.ic_check_circle_green_24, R.drawable.ic_check_circle_white_24,
        R.color.green_500),
    TECHNICAL_ERROR(R.string.transaction_result_state_error,
        R.string.transaction_result_state_extended_technical_error,
        R.drawable.ic_warning_orange_24, R.drawable.ic_warning_white_24,
        R.color.orange_500),
    /**
     * TERMINAL_UNAVAILABLE_ERROR and TERMINAL_CONNECTION_ERROR differ only in their main icon;
     * both use the terminal error text and orange.
     */
    TERMINAL_UNAVAILABLE_ERROR(R.string.transaction_result_state_error,
        R.string.transaction_result_state_extended_terminal_error,
        R.drawable.ic_outline_app_blocking_24, null,
        R.color.orange_500),
    TERMINAL_CONNECTION_ERROR(R.string.transaction_result_state_error,
        R.string.transaction_result_state_extended_terminal_error,
        R.drawable.ic_outline_phonelink_lock_24, null,
        R.color.orange_500),
    TERMINAL_BUSY_ERROR(R.string.transaction_result_state_error,
        R.string.transaction_result_state_extended_terminal_busy,
        R.drawable.ic_outline_app_busy_24, null,
        R.color.colorRed),
    DEVICE_UNAVAILABLE_ERROR(R.string.transaction_result_state_error,
        R.string.transaction_result_state_extended_device_error,
        R.drawable.ic_baseline_phonelink_erase_24, null,
        R.color.orange_500),
    UNKNOWN(R.string.transaction_result_state_unknown,
        R.string.transaction_result_state_extended_unknown,
        R.drawable.ic_unknown_gray_24, null,
        R.color.grey_400),
    INVALID(R.string.transaction_result_state_invalid,
        R.string.transaction_result_state_extended_invalid,
        R.drawable.baseline_remove_circle_orange_24, null,
        R.color.orange_500),
    IGNORED(R.string.transaction_result_state_ignored,
        R.string.transaction_result_state_extended_invalid,
        R.drawable.baseline_remove_circle_orange_24, null,
        R.color.grey_400),
    STOPPED(R.string.transaction_result_state_stopped,
        R.string.transaction_result_state_extended_stopped,
        R.drawable.baseline_remove_circle_red_24, null,
        R.color.colorRed),
    /**
     * STOPPED_REVERSAL carries exactly the same resources as STOPPED, so only the enum constant
     * tells them apart.
     */
    STOPPED_REVERSAL(R.string.transaction_result_state_stopped,
        R.string.transaction_result_state_extended_stopped,
        R.drawable.baseline_remove_circle_red_24, null,
        R.color.colorRed),
    APPROVED_MANUALLY(R.string.transaction_result_state_approved,
        R.string.transaction_result_state_extended_approved,
        R.drawable.ic_check_circle_green_24_manual, R.drawable.ic_check_circle_white_24_manual,
        R.color.green_500),
    DECLINED_MANUALLY(R.string.transaction_result_state_declined,
        R.string.transaction_result_state_extended_declined,
        R.drawable.ic_cancel_red_24_manual, R.drawable.ic_cancel_white_24_manual,
        R.color.colorRed);
}

fun TransactionResultState?.isPending(): Boolean {
    if (this == null) {
        return false
    }

    // Example: TECHNICAL_ERROR is absent from this list, so it returns true and counts as pending,
    // while TERMINAL_BUSY_ERROR returns false; UNKNOWN, TERMINAL_UNAVAILABLE_ERROR,
    // TERMINAL_CONNECTION_ERROR and DEVICE_UNAVAILABLE_ERROR also count as pending.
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

fun TransactionResultState?.isResolvedManually(): Boolean {
    // Null is not in the array, so it yields false; every state listed here is also excluded by
    // isPending.
    return this in arrayOf(
        TransactionResultState.APPROVED_MANUALLY,
        TransactionResultState.DECLINED_MANUALLY,
        TransactionResultState.IGNORED,
        TransactionResultState.STOPPED,
        TransactionResultState.STOPPED_REVERSAL
    )
}

fun TransactionResultState?.isApproved(): Boolean {
    // True only for SUCCESS and APPROVED_MANUALLY, the two states sharing the approved title; null
    // returns false.
    return this in arrayOf(
        TransactionResultState.SUCCESS,
        TransactionResultState.APPROVED_MANUALLY
    )
}
