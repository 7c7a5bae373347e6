/*
 * Turns a parsed print template into printer lines, reading dynamic values from a key-value
 * binding. Template.process sends each top-level element through a dispatcher: rows become one
 * padded styled line, If and Loop elements recurse into their children, separators become one
 * plain line, and includes render another registered template. The same binding object is passed
 * down every branch, so loop advancement made through it is seen by all nested elements, included
 * templates as well. Any failure anywhere in a template is logged and rethrown as a single
 * IllegalStateException.
 */
package cz.mivebex.print.out.template.processor

import cz.mivebex.print.out.template.PrintOutTemplate
import cz.mivebex.print.out.template.parser.Align
import cz.mivebex.print.out.template.parser.Element
import cz.mivebex.print.out.template.parser.Font
import cz.mivebex.print.out.template.parser.Format
import cz.mivebex.print.out.template.parser.If
import cz.mivebex.print.out.template.parser.Include
import cz.mivebex.print.out.template.parser.Inversed
import cz.mivebex.print.out.template.parser.Loop
import cz.mivebex.print.out.template.parser.Operator
import cz.mivebex.print.out.template.parser.Row
import cz.mivebex.print.out.template.parser.Separator
import cz.mivebex.print.out.template.parser.Template
import cz.mivebex.print.out.template.parser.TemplateElement
import cz.mivebex.print.out.template.parser.Weight
import org.joda.time.DateTime

/**
 * Each element may yield zero or more lines; the lists are concatenated in template order.
 * Exceptions from nested elements, such as a failed number parse in an If, are caught here and
 * rewrapped. An included template's own errors are therefore wrapped once more.
 */
fun Template.process(binding: ITemplateKeyValueBinding): List<PrintLine> =
    try {
        elements.map { process(it, binding, targetDeviceWidth) }.flatten()
    } catch (e: Exception) {
        PrintOutTemplate.LOGGER?.error("Error during template $name processing. $e")
        throw IllegalStateException("Error during template $name processing. $e")
    }

private fun process(element: TemplateElement, binding: ITemplateKeyValueBinding, targetDeviceWidth: Int): List<PrintLine> =
    when (element) {
        is Row -> element.process(binding, targetDeviceWidth)
        is If -> process(element, binding, targetDeviceWidth)
        is Separator -> process(element, targetDeviceWidth)
        is Include -> element.process(binding)
        is Loop -> process(element, binding, targetDeviceWidth)
    }

/**
 * Always returns exactly one line. The elements' texts are joined with nothing between them and
 * right-padded with spaces to the device width. A longer result is kept whole, because pad never
 * truncates.
 */
fun Row.process(binding: ITemplateKeyValueBinding, targetDeviceWidth: Int): List<PrintLine> {
    val text = pad(elements.joinToString(separator = "") { it.process(binding) }, targetDeviceWidth)
    return listOf(PrintLine().apply {
        this.text = text
        this.bold = this@process.weight == Weight.bold
        // Inverse printing is switched on by either the inversed flag or the inverted font.
        this.inverse = this@process.inversed == Inversed.yes || this@process.font == Font.inverted
        this.condensed = this@process.font == Font.condensed
        this.dw = this@process.font == Font.double
        this.dh = this@process.scaleY == 200
        this.characterLimit = targetDeviceWidth
        this.fontSize = FONT_SIZE
    })
}

/**
 * Each side is a literal value or, when none is set, a binding lookup; the validator requires
 * exactly one of them. Numeric operators parse both sides with toInt, so a non-integer text
 * throws.
 */
private fun process(element: If, binding: ITemplateKeyValueBinding, targetDeviceWidth: Int): List<PrintLine> {
    val leftValue = element.leftValue ?: binding.find(element.leftDbValue!!)
    val rightValue = element.rightValue ?: binding.find(element.rightDbValue!!)
    val accept = when (element.operator) {
        Operator.`is` -> leftValue == rightValue
        Operator.ge -> leftValue.toInt() >= rightValue.toInt()
        Operator.gt -> leftValue.toInt() > rightValue.toInt()
        Operator.le -> leftValue.toInt() <= rightValue.toInt()
        Operator.lt -> leftValue.toInt() < rightValue.toInt()
        Operator.eq -> leftValue.toInt() == rightValue.toInt()
        Operator.ne -> leftValue.toInt() != rightValue.toInt()
        Operator.not -> leftValue != rightValue
        // The right side is a pipe-delimited list. For example, left "B" and right "A|B" gives
        // ["A","B"], which accepts.
        Operator.`in` -> rightValue.split("|").contains(leftValue)
        Operator.notIn -> rightValue.split("|").contains(leftValue).not()
    }
    return if (accept) {
        element.elements.map { process(it, binding, targetDeviceWidth) }.flatten()
    } else {
        emptyList()
    }
}

/**
 * The length is not capped by the device width. A length of 0 yields an empty line.
 */
private fun process(element: Separator, targetDeviceWidth: Int): List<PrintLine> =
    listOf(
        PrintLine().apply {
            this.text = repeat(element.value, element.length)
            this.bold = false
            this.inverse = false
            this.condensed = false
            this.dw = false
            this.dh = false
            this.characterLimit = targetDeviceWidth
            this.fontSize = FONT_SIZE
        }
    )

/**
 * Templates are looked up in the shared PrintOutTemplate registry. The included one is rendered
 * with its own targetDeviceWidth but the caller's binding.
 */
fun Include.process(binding: ITemplateKeyValueBinding): List<PrintLine> {
    return if (PrintOutTemplate.templates.containsKey(name)) {
        PrintOutTemplate.templates[name]!!.process(binding)
    } else {
        throw IllegalStateException("Template with name $name not found.")
    }
}

/**
 * The children are rendered for the current position before the binding is advanced, so the first
 * position is printed too. If hasNext is false at once, no lines are produced.
 */
private fun process(loop: Loop, binding: ITemplateKeyValueBinding, targetDeviceWidth: Int): List<PrintLine> {
    val list = mutableListOf<PrintLine>()
    while (binding.hasNext(loop.collection)) {
        loop.elements.forEach { list.addAll(process(it, binding, targetDeviceWidth)) }
        binding.next(loop.collection)
    }
    return list
}

/**
 * The decimalsNumber, thousandsSeparator and pattern used under !! are the ones TemplateValidator
 * requires for the matching format.
 */
fun Element.process(binding: ITemplateKeyValueBinding): String {
    val value = this.value ?: binding.find(dbValue!!)
    if (format == Format.amount) {
        // Amounts arrive as digit strings without a decimal point. For example, "1234567" with 2
        // decimals, separator ' ' and pattern "," becomes "12" + "345" → "12 345" + "," + "67" =
        // "12 345,67".
        val fractionalPart = value.takeLast(decimalsNumber!!)
        val largerNumberPart = withSeparator(value.dropLast(decimalsNumber!!), 3, thousandsSeparator!!)
        val text = largerNumberPart + pattern + fractionalPart
        // Amount and plain values are padded only when a length is declared.
        return length?.let { pad(text, it, align ?: Align.left, paddingChar ?: ' ') } ?: text
    } else if (format == Format.time) {
        // Hours in template patterns are written as 'h'; Joda-Time uses 'H' for the 24-hour clock
        val format = pattern!!.replace('h', 'H')
        // The string goes through Joda-Time's DateTime(Object) constructor, which parses it as an
        // ISO date-time.
        val dateTime = DateTime(value)
        val text = dateTime.toString(format)
        // Without a length the target equals the text length, so pad returns the text unchanged.
        return pad(text, length ?: text.length, align ?: Align.left, paddingChar ?: ' ')
    } else if (format == Format.date) {
        // Template date patterns use lowercase month and year letters; map them to Joda-Time ones
        val format = pattern!!.replace('m', 'M').replace('y', 'Y')
        val dateTime = DateTime(value)
        val text = dateTime.toString(format)
        return pad(text, length ?: text.length, align ?: Align.left, paddingChar ?: ' ')
    } else {
        return length?.let { pad(value, it, align ?: Align.left, paddingChar ?: ' ') } ?: value
    }
}

/**
 * Text already at or beyond the length is returned as is. An odd centred gap puts the extra
 * character on the right. For example, length 7 and "abcd" gives a gap of 3: (7-1-4)/2 = 1 on the
 * left and (7+1-4)/2 = 2 on the right.
 */
private fun pad(text: String, length: Int, align: Align = Align.left, paddingChar: Char = ' '): String =
    if (text.length >= length) {
        text
    } else {
        when (align) {
            Align.left -> text + repeat(paddingChar, (length - text.length))
            Align.right -> repeat(paddingChar, (length - text.length)) + text
            Align.center ->
                if ((length - text.length) % 2 == 0) {
                    val padding = repeat(paddingChar, ((length - text.length) / 2))
                    padding + text + padding
                } else {
                    repeat(paddingChar, ((length - 1 - text.length) / 2)) + text + repeat(
                        paddingChar,
                        ((length + 1 - text.length) / 2)
                    )
                }
        }
    }

/**
 * A length of zero or less yields an empty string.
 */
private fun repeat(ch: Char, length: Int): String {
    val builder = StringBuilder()
    repeat(length) {
        builder.append(ch)
    }
    return builder.toString()
}

/**
 * Inserts the separator every `number` characters, counting from the right, by recursing on the
 * part left after taking the last group. For example, "1234567" with 3 gives "1" + "234" + "567"
 * joined as "1 234 567".
 */
private fun withSeparator(text: String, number: Int, separator: Char): String =
    if (text.length <= number) {
        text
    } else {
        withSeparator(text.dropLast(number), number, separator) + separator + text.takeLast(number)
    }

/**
 * Written to every line produced by the Row and Separator branches.
 */
private const val FONT_SIZE = 24
