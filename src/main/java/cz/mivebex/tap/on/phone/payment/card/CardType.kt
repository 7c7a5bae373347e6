package cz.mivebex.tap.on.phone.payment.card

import androidx.annotation.DrawableRes
import cz.mivebex.tap.on.phone.R

/**
 * Credit Card Types
 * @property drawableResId Drawable resource ID
 */
enum class CardType(
    @DrawableRes val drawableResId: Int
) {
    /** Visa card. **/
    VISA(R.drawable.visa),

    /** Visa Electron card. **/
    VISA_ELECTRON(R.drawable.visa_electron),

    /** Mastercard. **/
    MASTERCARD(R.drawable.mastercard),

    /** Amex card. **/
    AMEX(R.drawable.american_express),

    /** Diners card. **/
    DINERS(R.drawable.diners_club),

    /** Jcb card. **/
    JCB(R.drawable.jcb),

    /** Maestro card. **/
    MAESTRO(R.drawable.maestro),

    /** Unknown card. **/
    UNKNOWN(R.drawable.ic_credit_card_black_24dp)
}
