/*
 * Format kinds an Element can request through its f attribute.
 */
package cz.mivebex.print.out.template.parser

enum class Format {
    amount, date, time
}
