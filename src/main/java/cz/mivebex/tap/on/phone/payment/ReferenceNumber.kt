/*
 * Holds a reference number string as a payment parameter, validated by an inclusive length range
 * and a regex that must match the whole value, with both limits defaulting to flavor-specific
 * constants. The value is mutable, is shown without formatting, and reset sets it back to the
 * empty default.
 */
package cz.mivebex.tap.on.phone.payment

import cz.mivebex.tap.on.phone.FlavorSpecificConstants

class ReferenceNumber(
        override var value: String = "",
        override val minLength: Int = 0,
        override val maxLength: Int = FlavorSpecificConstants.REFERENCE_NUMBER_MAX_LENGTH,
        val validationRegex: Regex = Regex(FlavorSpecificConstants.REFERENCE_NUMBER_PATTERN)
) : IPaymentParameter<String> {

    enum class ReferenceNumberKeyboard {
        DEFAULT,
        NUMERICAL,
        ALPHABETICAL,
    }

    override val formattedValue: String
        get() = value

    override val length: Int
        get() = value.length

    override val isEmpty: Boolean
        get() = value.isEmpty()

    override val isNotEmpty: Boolean
        get() = value.isNotEmpty()

    /**
     * matches requires the entire value to fit the pattern, not just a substring.
     */
    fun isValidPattern(): Boolean = validationRegex.matches(value)

    /**
     * The bounds are inclusive: with min 0 and max 10, lengths 0 and 10 pass and 11 fails.
     */
    fun isValidLength(): Boolean =
            value.length in minLength..maxLength

    /**
     * The length is checked first, and the pattern is tried only if the length passes.
     */
    override val isValid: Boolean
        get() = isValidLength() && isValidPattern()

    override fun reset() {
        this.value = this.defaultValue
    }

    override val defaultValue: String
        get() = ""
}
