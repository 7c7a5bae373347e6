/*
 * Lists two delegate kinds: retrieving a ticket and repeating a message.
 */
package cz.mivebex.tap.on.phone.payment.processors.rubean

enum class DelegateType {
    RETRIEVE_TICKET,
    REPEAT_MESSAGE,
}
