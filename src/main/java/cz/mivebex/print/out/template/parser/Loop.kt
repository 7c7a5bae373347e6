/*
 * Template node that holds nested elements and the collection name from its c attribute.
 */
package cz.mivebex.print.out.template.parser

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

data class Loop(@XStreamAlias("c") @XStreamAsAttribute val collection: String,
                val elements: List<TemplateElement>) : TemplateElement()
