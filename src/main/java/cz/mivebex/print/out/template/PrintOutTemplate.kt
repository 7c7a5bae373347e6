/*
 * Entry point of the template library: callers may set a logger, load XML templates through
 * TemplateParser, fetch one by name, validate it, and process it with a key-value binding into
 * print lines. Each call either delegates or reads shared object state.
 */
package cz.mivebex.print.out.template

import cz.mivebex.print.out.template.parser.Template
import cz.mivebex.print.out.template.parser.TemplateParser
import cz.mivebex.print.out.template.processor.ITemplateKeyValueBinding
import cz.mivebex.print.out.template.processor.PrintLine
import cz.mivebex.print.out.template.processor.TemplateValidator
import cz.mivebex.print.out.template.processor.process
import java.io.InputStream
import kotlin.jvm.JvmStatic

object PrintOutTemplate {

    @JvmStatic
    internal var LOGGER: PrintOutTemplateLogger? = null

    @JvmStatic
    internal val templates: MutableMap<String, Template> = LinkedHashMap()

    @JvmStatic
    fun setLogger(logger: PrintOutTemplateLogger) {
        LOGGER = logger
    }

    @JvmStatic
    fun initialize(inputStream: InputStream): Boolean {
        return TemplateParser.initialize(inputStream)
    }

    @JvmStatic
    fun initialize(vararg xmlContents: String): Boolean {
        return TemplateParser.initialize(*xmlContents)
    }

    @JvmStatic
    fun getTemplate(name: String): Template? {
        return templates[name]
    }

    @JvmStatic
    fun validate(template: Template?): Boolean {
        return TemplateValidator.validate(template)
    }

    @JvmStatic
    fun print(template: Template, binding: ITemplateKeyValueBinding): List<PrintLine> {
        return template.process(binding)
    }

}
