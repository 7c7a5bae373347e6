/*
 * Keeps transaction parameters in a HashMap keyed by each parameter's runtime class, so setting a
 * second instance of the same class replaces the first. Readers pass that class to getParam,
 * getValue or requireValue, and has and deleteParam use the same key. Every set and delete writes
 * an info log line naming the parameter class.
 */
package cz.mivebex.tap.on.phone.payment.transaction

import java.util.HashMap

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TransactionLayer : ITransactionLayer {

    private val LOGGER: Logger = LoggerFactory.getLogger(TransactionLayer::class.java)
    val typedStorage: MutableMap<Class<*>, Any> = HashMap()

    @Suppress("UNCHECKED_CAST")
    override fun <KEY : ITransactionParam<*>> getParam(clazz: Class<KEY>): KEY? {
        return if (typedStorage.containsKey(clazz)) typedStorage[clazz] as KEY else null
    }

    @Suppress("UNCHECKED_CAST")
    override fun <KEY : ITransactionParam<VALUE>, VALUE> getValue(clazz: Class<KEY>): VALUE? {
        // A missing key and a stored parameter whose value is null both return null; use has to
        // tell them apart.
        return if (typedStorage.containsKey(clazz)) (typedStorage[clazz] as KEY).value else null
    }

    @Suppress("UNCHECKED_CAST")
    override fun <KEY : ITransactionParam<VALUE>, VALUE> requireValue(clazz: Class<KEY>): VALUE =
        if (typedStorage.containsKey(clazz)) (typedStorage[clazz] as KEY).value else {
            throw NullPointerException("Param not found: ${clazz.simpleName}")
        }

    override fun <VALUE> set(value: ITransactionParam<VALUE>) {
        LOGGER.info("Value of ${value::class.java.simpleName} set to ${value.value.toString()}")
        // The key is the instance's runtime class, so a lookup only finds it when given exactly
        // that class, not a supertype.
        typedStorage[value::class.java] = value
    }

    override fun <KEY : ITransactionParam<*>> has(clazz: Class<KEY>) =
        typedStorage.containsKey(clazz)

    override fun <KEY : ITransactionParam<*>> deleteParam(clazz: Class<KEY>) {
        LOGGER.info("Remove ${clazz.simpleName}")
        typedStorage.remove(clazz)
    }

    override fun deleteAllParams() {
        typedStorage.clear()
        LOGGER.info("All parameters from Trx. Layer have been removed")
    }
}
