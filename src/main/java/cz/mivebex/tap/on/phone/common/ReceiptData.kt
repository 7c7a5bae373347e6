/*
 * Mutable receipt fields, all of them optional, with the entry mode defaulting to "(CL)".
 */
package cz.mivebex.tap.on.phone.common

data class ReceiptData(
    var number: Int? = null,
    var address: List<String>? = null,
    var originalTraceNumber: String? = null,
    var aid: String? = null,
    var panInputTypeChar: String? = "(CL)"
)
