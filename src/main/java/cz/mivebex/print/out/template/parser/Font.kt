/*
 * Font options a Row carries in its f attribute; Row declares normal as the default.
 */
package cz.mivebex.print.out.template.parser

enum class Font {
    normal, condensed, double, inverted
}
