/*
 * Decides from the stored transactions whether recovery is needed and, if so, starts the recovery
 * flow through the flow starter, passing the caller's hooks along. The database is a Koin lazy
 * delegate resolved on first use, and every call reads the last transaction afresh, so answers
 * follow the current database contents.
 */
package cz.mivebex.tap.on.phone.payment

import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.app.flowengine.FlowStarter
import cz.mivebex.tap.on.phone.flows.RecoveryFlow
import cz.mivebex.tap.on.phone.payment.transaction.TransactionResultState
import cz.mivebex.tap.on.phone.payment.transaction.isPending
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.LoggerFactory

class RecoveryManager : IRecoveryManager {
    companion object {
        private val LOGGER = LoggerFactory.getLogger(RecoveryManager::class.java)
    }
    private val database: IDatabaseModule by inject(IDatabaseModule::class.java)

    override fun isPending(): Boolean =
        database.getLastTransaction().let { it?.result.isPending() }

    override fun isStopped(): Boolean =
        database.getLastTransaction().let {
            // True when some stored transaction has result STOPPED but the latest one does not,
            // for example an older STOPPED entry followed by a latest non-STOPPED one.
            database.isAnyWithResult(TransactionResultState.STOPPED) && it?.result != TransactionResultState.STOPPED
        }

    override fun runRecovery(beforeTrx: () -> Unit, afterTrx: () -> Unit) {
        if (isPending()) {
            LOGGER.info("Last transaction requires to recover. Launching the RecoveryFlow.")
            // The hooks are handed on unchanged; when nothing is pending, neither hook runs.
            FlowStarter.startFlow(RecoveryFlow(), beforeTrx, afterTrx)
        } else {
            LOGGER.info("No last transaction to recover found")
        }
    }
}
