/*
 * Marker annotation holding a description, with SOURCE retention, so compiled code no longer
 * carries it.
 */
package cz.mivebex.tap.on.phone.common

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.EXPRESSION
)
annotation class Refactor(
    val description: String
)
