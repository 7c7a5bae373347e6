/*
 * Template node that refers to another template by its n attribute, with a required flag taken
 * from r.
 */
package cz.mivebex.print.out.template.parser

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

data class Include(@XStreamAlias("n") @XStreamAsAttribute val name: String,
                   @XStreamAlias("r") @XStreamAsAttribute val required: Boolean) : TemplateElement()
