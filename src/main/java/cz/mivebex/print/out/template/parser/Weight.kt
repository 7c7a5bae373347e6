/*
 * Two font weights whose constant names are written in lowercase.
 */
package cz.mivebex.print.out.template.parser

enum class Weight {
    regular, bold
}
