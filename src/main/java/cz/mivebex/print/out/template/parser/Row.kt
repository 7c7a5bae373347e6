/*
 * Template node that groups Element children, with font, weight, scaleY and inversion given as
 * attributes. The declared defaults are normal, regular, 100 and no. Because the list is implicit,
 * the e children sit directly under the row, with no wrapping list tag.
 */
package cz.mivebex.print.out.template.parser

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

data class Row(@XStreamAlias("f") @XStreamAsAttribute val font: Font = Font.normal,
               @XStreamAlias("w") @XStreamAsAttribute val weight: Weight = Weight.regular,
               @XStreamAlias("y") @XStreamAsAttribute val scaleY: Int = 100,
               @XStreamAlias("i") @XStreamAsAttribute val inversed: Inversed = Inversed.no,
               @XStreamImplicit(itemFieldName = "e") val elements: List<Element>) : TemplateElement()
