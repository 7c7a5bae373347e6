/*
 * Holds one printable field of a row, read from XML by XStream, with each property taken from a
 * one-letter attribute. Every property is nullable and defaults to null, so an element may set any
 * subset of them, and the code reading it must handle each one being absent.
 */
package cz.mivebex.print.out.template.parser

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

data class Element(@XStreamAlias("l") @XStreamAsAttribute val length: Int? = null,
                   @XStreamAlias("a") @XStreamAsAttribute val align: Align? = null,
                   @XStreamAlias("v") @XStreamAsAttribute val value: String? = null,
                   @XStreamAlias("d") @XStreamAsAttribute val dbValue: String? = null,
                   @XStreamAlias("c") @XStreamAsAttribute val paddingChar: Char? = null,
                   @XStreamAlias("f") @XStreamAsAttribute val format: Format? = null,
                   @XStreamAlias("p") @XStreamAsAttribute val pattern: String? = null,
                   @XStreamAlias("t") @XStreamAsAttribute val thousandsSeparator: Char? = null,
                   @XStreamAlias("n") @XStreamAsAttribute val decimalsNumber: Int? = null)
