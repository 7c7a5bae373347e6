package cz.mivebex.tap.on.phone.payment.card

/**
 * Create masked PAN
 * @param mask Mask to be used
 * @return Masked [String]
 */
fun String.maskPan(mask: Mask = Mask()): String {
    val buff = StringBuilder()
    for ((index, char) in this.withIndex()) {
        // Both bounds are inclusive, and spaces are kept but still counted. With the default Mask,
        // "1234 5678 9012 3456" becomes "#### #### #### 3456".
        if (index >= mask.maskStart && index <= mask.maskEnd && char != ' ')
            buff.append(mask.maskChar)
        else
            buff.append(char)
    }
    return buff.toString()
}
