/*
 * Names two payment recovery modes, NORMAL and SIMPLE.
 */
package cz.mivebex.tap.on.phone.payment

enum class PaymentRecoveryType {
    NORMAL,
    SIMPLE,
}
