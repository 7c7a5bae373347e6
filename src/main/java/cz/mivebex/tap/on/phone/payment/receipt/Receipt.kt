package cz.mivebex.tap.on.phone.payment.receipt

import cz.mivebex.print.out.template.processor.PrintLine

data class Receipt(val lines: List<PrintLine>) {
    /**
     * A line with null text becomes an empty line, so the line count is kept.
     */
    override fun toString(): String = lines.joinToString(separator = "\n") { it.text ?: "" }
    /**
     * Edge runs are stripped before spaces are collapsed, so a single space at a line edge
     * survives.
     */
    fun compress(): String =
        toString()
            .replace(Regex(" {2,}\n"), "\n") // remove trailing spaces
            .replace(Regex("\n {2,}"), "\n") // remove leading spaces
            .replace(Regex(" {2,}"), " ")    // multiple spaces to single space
            .replace(Regex("-{4,}"), "---")  // multiple dashes to 3 dash
}
