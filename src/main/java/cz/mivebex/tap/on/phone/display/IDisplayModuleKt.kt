/*
 * Integer results exchanged with selection dialogs. Several names share 0, so a value's meaning
 * depends on the selection shown.
 */
@file:JvmName("IDisplayModuleKt")

package cz.mivebex.tap.on.phone.display

const val SELECTION_STOP_OK = 0

const val SELECTION_SUPPORT_RESULT_TRX_APPROVED = 0
const val SELECTION_SUPPORT_RESULT_TRX_DECLINED = 1
const val SELECTION_SUPPORT_RESULT_SUPPORT_UNAVAILABLE = 2
const val SELECTION_SUPPORT_BACK = -1

const val NO_ACTION = 0
