/*
 * Conditional template node read by XStream: the left operand comes from ld or lv, the right from
 * rd or rv, and they are compared with the required o operator. The node also holds a list of
 * nested template elements.
 */
package cz.mivebex.print.out.template.parser

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

data class If(@XStreamAlias("ld") @XStreamAsAttribute val leftDbValue: String? = null,
              @XStreamAlias("lv") @XStreamAsAttribute val leftValue: String? = null,
              @XStreamAlias("rd") @XStreamAsAttribute val rightDbValue: String? = null,
              @XStreamAlias("rv") @XStreamAsAttribute val rightValue: String? = null,
              @XStreamAlias("o") @XStreamAsAttribute val operator: Operator,
              val elements: List<TemplateElement>) : TemplateElement()
