/*
 * Contract for looking up string values by key and advancing over named collections.
 */
package cz.mivebex.print.out.template.processor

interface ITemplateKeyValueBinding {
    fun hasNext(keyCollection : String) : Boolean
    fun next(keyCollection : String)
    fun find(key : String) : String
}
