/*
 * Contract for an editable payment input value with a formatted view, a validity flag, length
 * bounds and a reset to its default.
 */
package cz.mivebex.tap.on.phone.payment

interface IPaymentParameter <T> {
    var value: T
    val formattedValue: String
    val defaultValue: T
    val isValid: Boolean
    val isEmpty: Boolean
    val isNotEmpty: Boolean
    val length: Int
    val maxLength: Int
    val minLength: Int
    fun reset()
}
