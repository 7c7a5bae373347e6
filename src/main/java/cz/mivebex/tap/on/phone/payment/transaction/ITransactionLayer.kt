/*
 * Contract for a store of transaction parameters where each ITransactionParam class is its own
 * key, so parameters are set, read, tested and removed by class.
 */
package cz.mivebex.tap.on.phone.payment.transaction

interface ITransactionLayer {

    fun <KEY : ITransactionParam<*>> getParam(clazz: Class<KEY>): KEY?

    fun <KEY : ITransactionParam<VALUE>, VALUE> getValue(clazz: Class<KEY>): VALUE?

    fun <KEY : ITransactionParam<VALUE>, VALUE> requireValue(clazz: Class<KEY>): VALUE

    fun <VALUE> set(value: ITransactionParam<VALUE>)

    fun <KEY : ITransactionParam<*>> has(clazz: Class<KEY>): Boolean

    fun <KEY : ITransactionParam<*>> deleteParam(clazz: Class<KEY>)

    fun deleteAllParams()
}
