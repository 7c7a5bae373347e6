/*
 * Typed payload holder whose concrete class serves as the lookup key and whose value is the stored
 * data.
 */
package cz.mivebex.tap.on.phone.payment.transaction

interface ITransactionParam<T : Any?> {

    val value: T
}
