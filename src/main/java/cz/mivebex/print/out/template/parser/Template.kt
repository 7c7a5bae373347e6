/*
 * Root object of a parsed template: five single-letter XML attributes plus the ordered child
 * elements, which TemplateParser fills through implicit collections with no wrapper tag.
 */
package cz.mivebex.print.out.template.parser

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

data class Template(
    @field:XStreamAlias("n") @field:XStreamAsAttribute val name: String,
    @field:XStreamAlias("l") @field:XStreamAsAttribute val language: String,
    @field:XStreamAlias("d") @field:XStreamAsAttribute val targetDevice: String,
    @field:XStreamAlias("w") @field:XStreamAsAttribute val targetDeviceWidth: Int,
    @field:XStreamAlias("v") @field:XStreamAsAttribute val version: String,
    val elements: List<TemplateElement>
)
