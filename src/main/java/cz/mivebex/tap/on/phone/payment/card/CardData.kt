package cz.mivebex.tap.on.phone.payment.card

/**
 * Parameters of credit card data
 * @property cardType Credit card type. See [CardType]
 * @property pan Credit card PAN
 */
data class CardData(
    val cardType: CardType = CardType.UNKNOWN,
    val pan: String? = null
)
