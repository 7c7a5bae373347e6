package cz.mivebex.tap.on.phone.app.flowengine

/**
 * StopAction passes one of these values to STOP.
 */
enum class StopType {
    // stops current flow
    CURRENT_FLOW,

    TRANSACTION
}
