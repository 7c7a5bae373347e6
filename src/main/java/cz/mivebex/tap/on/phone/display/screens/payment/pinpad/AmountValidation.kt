/*
 * Checks that an amount string, parsed with toLong (which throws on non-numeric text), lies within
 * minValue..maxValue inclusive.
 */
package cz.mivebex.tap.on.phone.display.screens.payment.pinpad

data class AmountValidation(
        val minValue: Long = 0L,
        val maxValue: Long = 9999999999
) {

    fun isValid(value: String): Boolean {
        val amount = value.toLong()
        return amount.compareTo(minValue) >= 0 && amount.compareTo(maxValue) <= 0
    }

}
