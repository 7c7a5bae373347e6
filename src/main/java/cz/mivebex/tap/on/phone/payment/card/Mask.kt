package cz.mivebex.tap.on.phone.payment.card

/**
 * Mask parameters
 * @property maskStart Position where the mask starts
 * @property maskEnd Position where the mask ends
 * @property maskChar Characters used as a mask
 */
data class Mask(
    val maskStart: Int = 0,
    val maskEnd: Int = 14,
    val maskChar: String = "#"
)
