/*
 * Comparison operators for the o attribute of If; is and in are backticked because they are Kotlin
 * keywords.
 */
package cz.mivebex.print.out.template.parser

enum class Operator {

    lt, le, eq, ne, ge, gt, `is`, not, `in`, notIn

}
