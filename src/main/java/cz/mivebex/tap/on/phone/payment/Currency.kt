/*
 * Enumerates the supported currencies with their minor-unit digit count, decimal separator,
 * alphabetic code and numeric code, and resolves each one to the JDK currency by its code.
 */
package cz.mivebex.tap.on.phone.payment

enum class Currency(
    internal val decimals: Int,
    internal val decimalPoint: String,
    internal val code: String,
    internal val numeric: Int
) {
    HUF(decimals = 0, decimalPoint = ".", code = "HUF", numeric = 348),
    CZK(decimals = 2, decimalPoint = ",", code = "CZK", numeric = 203),
    EUR(decimals = 2, decimalPoint = ",", code = "EUR", numeric = 978),
    XXX(decimals = 3, decimalPoint = ".", code = "XXX", numeric = 0),
    ;

    fun get(): java.util.Currency = java.util.Currency.getInstance(code)
    /**
     * False only for HUF, whose decimals is 0.
     */
    fun hasDecimals() = decimals > 0
}
