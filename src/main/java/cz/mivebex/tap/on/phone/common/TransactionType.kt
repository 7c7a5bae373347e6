/*
 * Maps each transaction type to the string resource that holds its display label.
 */
package cz.mivebex.tap.on.phone.common

import androidx.annotation.StringRes
import cz.mivebex.tap.on.phone.R

enum class TransactionType(@StringRes internal val typeResId: Int) {
    SALE(R.string.transaction_type_sale),
    REFUND(R.string.transaction_type_refund),
    REVERSAL(R.string.transaction_type_reversal);

    companion object {
        /**
         * Looks up by exact constant name, so "REFUND" yields the refund label, while an unknown
         * or lower-case name makes valueOf throw IllegalArgumentException.
         */
        @StringRes
        fun resId(type: String): Int = valueOf(type).typeResId
    }
}
