/*
 * Keeps an offset/size window over total items, plus a summed amount; next and prev move the
 * offset only while it stays within 0..total.
 */
package cz.mivebex.tap.on.phone.display.screens.transactions

class TransactionsListPager(
    var size: Int = 0,
    var offset: Int = 0
) {

    var total: Int = 0
    var amount: Long = 0

    fun next() {
        // With size 20 and total 40, offset goes 0, then 20, then 40, and then stays at 40.
        if (offset + size <= total) offset += size
    }

    fun prev() {
        if (offset - size >= 0) offset -= size
    }

    fun reset() {
        offset = 0
    }

    fun isMore() = offset + size <= total

    fun isEmpty() = total == 0

}
