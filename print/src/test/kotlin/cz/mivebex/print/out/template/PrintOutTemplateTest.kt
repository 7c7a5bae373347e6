/*
 * Exercises PrintOutTemplate end to end. Templates are loaded from XML strings or a stream, looked
 * up by name, validated, then printed against a key/value binding into lines padded to a fixed
 * width. The first test renders a receipt that pulls in a header template and expands a loop. The
 * second covers parse failures, unknown names and templates that fail validation.
 */
package cz.mivebex.print.out.template

import cz.mivebex.print.out.template.processor.ITemplateKeyValueBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PrintOutTemplateTest {

    private val header = """<t n="hdr" l="cs" d="p" w="20" v="1"><r w="bold"><e v="SHOP" l="20" a="center"/></r></t>"""
    private val receipt = """
        <t n="receipt" l="cs" d="p" w="20" v="1">
          <n n="hdr" r="true"/>
          <s l="20">-</s>
          <r><e v="Amount" l="8"/><e d="amount" l="12" a="right" f="amount" n="2" t=" " p=","/></r>
          <r><e d="time" f="time" p="hh:mm" l="20" c="."/></r>
          <i ld="type" o="is" rv="SALE"><r><e v="SALE" l="20" a="right"/></r></i>
          <i ld="type" o="in" rv="REFUND|VOID"><r><e v="BACK" l="20"/></r></i>
          <loop c="items"><r><e d="item" l="20" a="right" c="*"/></r></loop>
        </t>"""

    /**
     * Serves fixed values by key and walks the item list with one counter for every collection
     * name, because keyCollection is ignored. The counter never resets, so each instance serves a
     * single print pass. Any key it does not know throws IllegalStateException through error().
     */
    private class Binding(private val items: List<String>) : ITemplateKeyValueBinding {
        private var index = 0
        override fun hasNext(keyCollection: String) = index < items.size
        override fun next(keyCollection: String) { index++ }
        override fun find(key: String) = when (key) {
            "amount" -> "123456789"
            "time" -> "2026-12-17T14:05:00"
            "type" -> "SALE"
            "item" -> items[index]
            else -> error(key)
        }
    }

    @Test
    fun parsesValidatesAndPrintsTemplate() {
        // Header and receipt load in one call, so the receipt's include of "hdr" resolves without
        // relying on what the other test loaded.
        assertTrue(PrintOutTemplate.initialize(header, receipt))
        val template = PrintOutTemplate.getTemplate("receipt")!!
        assertTrue(PrintOutTemplate.validate(template))
        val lines = PrintOutTemplate.print(template, Binding(listOf("a", "bc")))
        // The raw "123456789" must come out as "1 234 567,89", right-aligned in the 12 columns
        // after the 8-column "Amount  " label. Items are left-padded with '*' to 20 columns, so
        // "a" gets 19 stars and "bc" gets 18. With type "SALE" only the first conditional block
        // prints a line.
        assertEquals(
            listOf("        SHOP        ", "--------------------", "Amount  1 234 567,89", "14:05...............",
                "                SALE", "*******************a", "******************bc"),
            lines.map { it.text })
        assertTrue(lines[0].bold)
        assertEquals(20, lines[1].characterLimit)
    }

    @Test
    fun initializeFromStreamAndErrorPaths() {
        assertTrue(PrintOutTemplate.initialize(header.byteInputStream()))
        assertFalse(PrintOutTemplate.initialize("<t n=\"broken\""))
        assertNull(PrintOutTemplate.getTemplate("unknown"))
        // row elements must add up to the device width
        assertTrue(PrintOutTemplate.initialize("""<t n="short" l="cs" d="p" w="20" v="1"><r><e v="A" l="5"/><e v="B" l="5"/></r></t>"""))
        // The two elements here cover only 10 of the 20 columns.
        assertFalse(PrintOutTemplate.validate(PrintOutTemplate.getTemplate("short")))
        // an include of a template that isn't loaded fails validation
        assertTrue(PrintOutTemplate.initialize("""<t n="orphan" l="cs" d="p" w="20" v="1"><n n="missing" r="true"/></t>"""))
        assertFalse(PrintOutTemplate.validate(PrintOutTemplate.getTemplate("orphan")))
        // A null template is rejected rather than throwing.
        assertFalse(PrintOutTemplate.validate(null))
    }
}
