/*
 * Builds one shared XStream set up for the compact template XML and uses it to turn XML text into
 * Template objects, which are stored in PrintOutTemplate.templates under each template's name.
 * Both initialize overloads rewrite "<n" to "<in" before parsing and report success as a Boolean
 * instead of throwing.
 */
package cz.mivebex.print.out.template.parser

import com.thoughtworks.xstream.XStream
import com.thoughtworks.xstream.io.xml.DomDriver
import cz.mivebex.print.out.template.PrintOutTemplate
import java.io.InputStream
import kotlin.io.readText
import kotlin.jvm.JvmStatic

object TemplateParser {
    @JvmStatic
    val configuredXStream : XStream = XStream(DomDriver()).apply {
        autodetectAnnotations(true)
        // The ** wildcard admits classes in this package and its subpackages for deserialization.
        allowTypesByWildcard(arrayOf("cz.mivebex.print.out.template.parser.**"))
        addImplicitCollection(Template::class.java, "elements", Include::class.java)
        addImplicitCollection(Template::class.java, "elements", Separator::class.java)
        addImplicitCollection(Template::class.java, "elements", Row::class.java)
        addImplicitCollection(Template::class.java, "elements", If::class.java)
        addImplicitCollection(Template::class.java, "elements", Loop::class.java)
        addImplicitCollection(If::class.java, "elements", Include::class.java)
        addImplicitCollection(If::class.java, "elements", Separator::class.java)
        addImplicitCollection(If::class.java, "elements", Row::class.java)
        addImplicitCollection(If::class.java, "elements", If::class.java)
        addImplicitCollection(If::class.java, "elements", Loop::class.java)
        addImplicitCollection(Loop::class.java, "elements", Include::class.java)
        addImplicitCollection(Loop::class.java, "elements", Separator::class.java)
        addImplicitCollection(Loop::class.java, "elements", Row::class.java)
        addImplicitCollection(Loop::class.java, "elements", If::class.java)
        addImplicitCollection(Loop::class.java, "elements", Loop::class.java)
        // Short aliases name the XML tags, so the root tag must be t for the cast in initialize to
        // succeed.
        alias("i", If::class.java)
        alias("r", Row::class.java)
        alias("s", Separator::class.java)
        alias("in", Include::class.java)
        alias("e", Element::class.java)
        alias("t", Template::class.java)
        alias("loop", Loop::class.java)
    }

    @JvmStatic
    fun initialize(fileInputStream : InputStream) : Boolean {
        try {
            PrintOutTemplate.LOGGER?.debug("Beginning template parsing.")
            // "<n" tags are rewritten to "<in", the alias registered for Include
            val xmlFromFile = fileInputStream.bufferedReader().readText().replace("<n", "<in")
            val template = configuredXStream.fromXML(xmlFromFile) as Template
            PrintOutTemplate.LOGGER?.debug("Successfully parsed template: ${template.name}")
            PrintOutTemplate.templates.put(template.name, template)
            return true
        } catch (e : Exception) {
            PrintOutTemplate.LOGGER?.error("Error during template parsing. ${e.message}")
            return false
        }
    }

    @JvmStatic
    fun initialize(vararg xmlContents: String) : Boolean {
        try {
            PrintOutTemplate.LOGGER?.debug("Beginning template parsing.")
            // Templates are stored one at a time, so if a later string fails, earlier ones stay
            // registered although false is returned; with no arguments the result is true.
            xmlContents.forEach {
                // "<n" tags are rewritten to "<in", the alias registered for Include
                val xmlFromFile = it.replace("<n", "<in")
                val template = configuredXStream.fromXML(xmlFromFile) as Template
                PrintOutTemplate.LOGGER?.debug("Successfully parsed template: ${template.name}")
                PrintOutTemplate.templates.put(template.name, template)
            }
            return true
        } catch (e : Exception) {
            PrintOutTemplate.LOGGER?.error("Error during template parsing. ${e.message}")
            return false
        }
    }
}
