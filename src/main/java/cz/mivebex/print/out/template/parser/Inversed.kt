/*
 * Yes/no flag a Row reads from its i attribute; Row declares no as the default.
 */
package cz.mivebex.print.out.template.parser

enum class Inversed {
    yes, no
}
