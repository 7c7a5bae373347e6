/*
 * Carries two optional, mutable reference strings whose JSON keys, set by SerializedName, differ
 * from the property names.
 */
package cz.mivebex.tap.on.phone.payment.processors.rubean

import com.google.gson.annotations.SerializedName

data class MapiAdditionalHostData(
    @SerializedName("merchantReference")
    var referenceNumber: String? = null,

    @SerializedName("refNumber")
    var referencedTrxNumber: String? = null
)
