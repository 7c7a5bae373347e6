/*
 * Loads every XML receipt template from the application's assets into the template library and
 * records which known template types are then available. initialize must run before create: it
 * installs the logger, reads all template texts under the receipts asset folder recursively, and
 * rebuilds the cache. create picks the template for the configured receipt language, fills it
 * through a ReceiptTemplateKeyBinding for the requested receipt type, and returns null when that
 * template is absent. isInitialized and getNonInitializedTemplates compare the cache with all
 * template types.
 */
package cz.mivebex.tap.on.phone.payment.receipt

import android.content.Context

import cz.mivebex.print.out.template.PrintOutTemplate
import cz.mivebex.tap.on.phone.FlavorSpecificConstants

import org.slf4j.LoggerFactory

object ReceiptTemplateManager {
    private val LOGGER = LoggerFactory.getLogger(this::class.java)
    private const val RECEIPT_PATH = "receipts"
    @JvmStatic
    var initializedTemplatesCache = mutableSetOf<Enums.TemplateType>()

    internal fun initialize(applicationContext: Context) {
        LOGGER.info("Initializing receipt templates.")
        PrintOutTemplate.setLogger(POTLogger())
        val contents = getContentsInPath(applicationContext, ArrayList(), RECEIPT_PATH)
        PrintOutTemplate.initialize(*contents.toTypedArray())
        // Cleared before refilling so that a repeated initialize reflects only the templates
        // present now.
        initializedTemplatesCache.clear()
        Enums.TemplateType.values()
            .filter(::validateTemplate)
            .forEach { initializedTemplatesCache.add(it) }
    }

    internal fun create(type: Enums.ReceiptType): Receipt? {
        val template = PrintOutTemplate.getTemplate(getTemplateLocale(FlavorSpecificConstants.RECEIPT_LANGUAGE).templateName)
        if (template == null) {
            LOGGER.error("Template ${getTemplateLocale(FlavorSpecificConstants.RECEIPT_LANGUAGE)} is null. Receipt will not be generated.")
            return null
        }
        // The binding is created fresh per receipt, so its merchant address index starts at zero.
        val printLines = PrintOutTemplate.print(template, ReceiptTemplateKeyBinding(type))
        return Receipt(printLines)
    }

    private fun validateTemplate(templateType: Enums.TemplateType): Boolean {
        LOGGER.info("${templateType} validation:")
        val template = PrintOutTemplate.getTemplate(templateType.templateName)
        if (template == null) {
            LOGGER.warn("${templateType} is null.")
            return false
        }
        // The validation result is only logged, so a template counts as initialized whenever it
        // exists.
        val validate = PrintOutTemplate.validate(template)
        LOGGER.info("${templateType} validation: $validate")
        return true
    }

    private fun getContentsInPath(applicationContext: Context, resultContents: ArrayList<String>, path: String) : ArrayList<String> {
        // Can be of the form "somepath/" or "somepath"
        val correctedPath = if (path.endsWith("/")) {
            path.dropLast(1)
        } else {
            path
        }
        // Entries ending in .xml are read whole as text. Every other entry is treated as a
        // subfolder and descended into, appending to the same list.
        applicationContext.assets.list(correctedPath)!!.forEach { name ->
            if (name.endsWith(".xml")) {
                resultContents += applicationContext.assets.open("$correctedPath/$name")
                        .bufferedReader()
                        .use { it.readText() }
            } else {
                getContentsInPath(applicationContext, resultContents, "$correctedPath/$name")
            }
        }

        return resultContents
    }

    /**
     * Each receipt language maps to exactly one template type, and create and its error message
     * both use this mapping.
     */
    private fun getTemplateLocale(language: Enums.ReceiptLanguage) = when (language) {
        Enums.ReceiptLanguage.HU -> Enums.TemplateType.HU_RECEIPT
        Enums.ReceiptLanguage.CZ -> Enums.TemplateType.CS_RECEIPT
        Enums.ReceiptLanguage.SK -> Enums.TemplateType.SK_RECEIPT
    }

    /**
     * True only when every template type was found in the last initialize, and false before
     * initialize has run.
     */
    fun isInitialized() : Boolean = initializedTemplatesCache.isNotEmpty() && initializedTemplatesCache.size == Enums.TemplateType.values().size

    fun getNonInitializedTemplates(): List<Enums.TemplateType> = Enums.TemplateType.values().toList().filter { !initializedTemplatesCache.contains(it) }
}
