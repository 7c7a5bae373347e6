package cz.mivebex.tap.on.phone.app.network

import cz.mivebex.tap.on.phone.app.ISystemServiceManager

/**
 * start, stop and setOnUpdateListener are inherited from ISystemServiceManager.
 */
interface INetworkManager : ISystemServiceManager {

    /**
     * Returns true if connection is available.
     */
    fun isConnection(): Boolean

}
