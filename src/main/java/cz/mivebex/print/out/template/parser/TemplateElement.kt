/*
 * Common sealed base for template elements, such as Separator, held in element lists.
 */
package cz.mivebex.print.out.template.parser

sealed class TemplateElement
