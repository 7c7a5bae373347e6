package cz.mivebex.tap.on.phone.display.screens.payment

/**
 * Action codes; the two values must stay distinct so callers can tell a timeout from an abort.
 */
const val ACTION_TIMEOUT = 0

const val ACTION_ABORT = 1
