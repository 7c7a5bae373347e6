/*
 * Mutable holder for one output line's text and formatting flags; each property defaults to null,
 * false or zero.
 */
package cz.mivebex.print.out.template.processor

data class PrintLine (
    var text : String? = null,
    var dh: Boolean = false,
    var dw : Boolean = false,
    var bold : Boolean = false,
    var inverse : Boolean = false,
    var condensed : Boolean = false,
    var fontSize : Int = 0,
    var characterLimit : Int = 0
)
