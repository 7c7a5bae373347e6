/*
 * Checks a parsed template before it is used, walking the same element tree that Processors.kt
 * renders. The walk reports the first violation found as an IllegalStateException. Each check
 * carries a path string such as "Template[x]/[2]/[0]", built from child indexes, to locate the
 * failing element. The rules guard the values Element.process dereferences with !!, the
 * literal-or-lookup choice on each side of an If, and row widths against the device width.
 * validate is the entry that turns the outcome into true or false and logs the reason.
 */
package cz.mivebex.print.out.template.processor

import cz.mivebex.print.out.template.PrintOutTemplate
import cz.mivebex.print.out.template.parser.Element
import cz.mivebex.print.out.template.parser.Font
import cz.mivebex.print.out.template.parser.Format
import cz.mivebex.print.out.template.parser.If
import cz.mivebex.print.out.template.parser.Include
import cz.mivebex.print.out.template.parser.Loop
import cz.mivebex.print.out.template.parser.Row
import cz.mivebex.print.out.template.parser.Separator
import cz.mivebex.print.out.template.parser.Template
import cz.mivebex.print.out.template.parser.TemplateElement
import kotlin.jvm.JvmStatic

object TemplateValidator {

    private const val CONDENSED_FONT_RATIO = 1.5

    /**
     * Any exception, including ones from nested included templates, becomes false. Only its
     * message is logged, under the outer template's name.
     */
    @JvmStatic
    internal fun validate(template: Template?): Boolean =
        try {
            validateImpl(template)
            true
        } catch (e: Exception) {
            PrintOutTemplate.LOGGER?.error("Error during template ${template?.name ?: "NULL_TEMPLATE"} validation. ${e.message}")
            false
        }

    @JvmStatic
    internal fun validateImpl(template: Template?) {
        template ?: throw IllegalStateException("Template is null.")
        if (template.targetDeviceWidth == 0) {
            throw IllegalStateException("Template[${template.name}]: Target device width is 0.")
        }
        template.elements.forEachIndexed { index, element ->
            validateImpl("Template[${template.name}]/[$index]", element, template)
        }
    }

    /**
     * Children are checked first, so an element error is reported before a row width error.
     */
    private fun validateImpl(path: String, element: Row, template: Template) {
        element.elements.forEachIndexed { index, el -> validateImpl("$path/[$index]", el, template) }
        // Each element counts as the larger of its literal text length and its declared length. A
        // binding-backed element with no length counts as 0.
        val rowLength = element.elements.sumOf { maxOf(it.value?.length ?: 0, it.length ?: 0) }
        when (element.font ?: Font.normal) {
            // Condensed rows may run up to 1.5 times the device width. For example, width 32
            // allows a sum of 48.
            Font.condensed ->
                if (rowLength > template.targetDeviceWidth * CONDENSED_FONT_RATIO) {
                    throw IllegalStateException(
                        "$path Row: Expected width (${template.targetDeviceWidth}*$CONDENSED_FONT_RATIO) " +
                            "is lower than sum of elements' length ($rowLength)."
                    )
                }
            else ->
                if (rowLength > template.targetDeviceWidth && element.elements.size == 1) {
                    throw IllegalStateException(
                        "$path Row: Expected width (${template.targetDeviceWidth}) != elements' length ($rowLength)."
                    )
                } else if (rowLength != template.targetDeviceWidth && element.elements.size > 1) {
                    throw IllegalStateException(
                        "$path Row: Expected width (${template.targetDeviceWidth}) != elements' length ($rowLength)."
                    )
                }
        }
    }

    private fun validateImpl(path: String, element: Element, template: Template) {
        // An element must have either a literal value or a binding key, never both and never
        // neither.
        if (bothNullOrNotNull(element.value, element.dbValue)) {
            throw IllegalStateException("$path Element: Value and DbValue cannot be both null or both non-null.")
        }
        // The three fields checked here are the ones the amount branch of Element.process reads
        // with !!.
        if (element.format == Format.amount) {
            if (element.decimalsNumber == null) {
                throw IllegalStateException(
                    "$path Element: DecimalsNumber cannot be null for format: ${element.format}."
                )
            }
            if (element.thousandsSeparator == null) {
                throw IllegalStateException(
                    "$path Element: ThousandsSeparator cannot be null for format: ${element.format}."
                )
            }
            if (element.pattern == null) {
                throw IllegalStateException("$path Element: Pattern cannot be null for format: ${element.format}.")
            }
        }
        if (element.format == Format.time || element.format == Format.date) {
            if (element.pattern == null) {
                throw IllegalStateException("$path Element: Pattern cannot be null for format: ${element.format}.")
            }
        }
        // A missing length becomes Int.MAX_VALUE, so the check only applies when a length is
        // declared. Binding-backed values count as length 0, because their text is not known until
        // rendering.
        val length = element.length ?: Int.MAX_VALUE
        if (length < (element.value?.length ?: 0)) {
            throw IllegalStateException(
                "$path Element: Value length is bigger than defined length " +
                    "('${element.value}' has length ${element.value?.length}, but defined length is ${element.length})."
            )
        }
    }

    /**
     * The operator and operand types are not checked, so a non-numeric side under a numeric
     * operator fails only at render time.
     */
    private fun validateImpl(path: String, element: If, template: Template) {
        if (bothNullOrNotNull(element.leftValue, element.leftDbValue)) {
            throw IllegalStateException("$path If: LeftValue and leftDbValue cannot be both null or both non-null.")
        }
        if (bothNullOrNotNull(element.rightValue, element.rightDbValue)) {
            throw IllegalStateException("$path If: RightValue and rightDbValue cannot be both null or both non-null.")
        }
        element.elements.forEachIndexed { index, el -> validateImpl("$path/[$index]", el, template) }
    }

    private fun validateImpl(path: String, element: Include, template: Template) {
        if (element.name.isEmpty()) {
            throw IllegalStateException("$path Include: Template name cannot be empty.")
        }
        // The included template is validated as a whole through the top-level entry, so its errors
        // carry its own path rather than this one.
        validateImpl(PrintOutTemplate.templates[element.name])
    }

    private fun validateImpl(path: String, element: Separator, template: Template) {
        // Zero is allowed and renders as an empty line.
        if (element.length < 0) {
            throw IllegalStateException("$path Separator: Length cannot be <0.")
        }
    }

    /**
     * Only the children are checked; the loop's collection key is not.
     */
    private fun validateImpl(path: String, element: Loop, template: Template) {
        element.elements.forEachIndexed { index, el -> validateImpl("$path/[$index]", el, template) }
    }

    private fun validateImpl(path: String, templateElement: TemplateElement, template: Template) {
        when (templateElement) {
            is Row -> validateImpl(path, templateElement, template)
            is If -> validateImpl(path, templateElement, template)
            is Include -> validateImpl(path, templateElement, template)
            is Separator -> validateImpl(path, templateElement, template)
            is Loop -> validateImpl(path, templateElement, template)
        }
    }

    /**
     * True exactly when the two are not mutually exclusive, meaning both are missing or both are
     * present.
     */
    private fun bothNullOrNotNull(first: Any?, second: Any?): Boolean = (first == null && second == null)
        || (first != null && second != null)
}
