/*
 * Alignment options an Element can carry in its a attribute.
 */
package cz.mivebex.print.out.template.parser

enum class Align {
    right, left, center
}
