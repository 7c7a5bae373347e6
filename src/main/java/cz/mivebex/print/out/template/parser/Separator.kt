/*
 * Holds one separator element from template XML: a length taken from attribute l and a single
 * character.
 */
package cz.mivebex.print.out.template.parser

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamConverter
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter

/**
 * Value becomes the element's text and other fields become attributes, so <s l="32">-</s> gives
 * length 32 and '-'.
 */
@XStreamConverter(value = ToAttributedValueConverter::class, strings = ["value"])
data class Separator(
    @field:XStreamAlias("l") @field:XStreamAsAttribute val length: Int,
    val value: Char
) : TemplateElement()
