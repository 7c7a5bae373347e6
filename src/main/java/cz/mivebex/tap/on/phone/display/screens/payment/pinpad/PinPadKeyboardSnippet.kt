/*
 * Turns taps on keypad buttons into edits of a shared amount string. Each child whose tag is a
 * String gets a listener that passes the tag to parse. parse deletes or appends digits, limited by
 * AmountValidation, and writes the result back to the LiveData. The LiveData must hold a value
 * before any key is pressed, because remove and add use !!.
 */
package cz.mivebex.tap.on.phone.display.screens.payment.pinpad

import androidx.core.view.children
import androidx.lifecycle.MutableLiveData

import cz.mivebex.tap.on.phone.databinding.SnippetPaymentPinpadKeyboardBinding
import cz.mivebex.tap.on.phone.display.components.SnippetBase

import org.slf4j.LoggerFactory

class PinPadKeyboardSnippet(
        binding: SnippetPaymentPinpadKeyboardBinding,
        private val amount: MutableLiveData<String>,
        private val validation: AmountValidation
) : SnippetBase(
        binding.root
) {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PinPadKeyboardSnippet::class.java)
    }

    /**
     * Accepts one digit, the delete key "-", or "00"; any other String tag makes parse throw.
     */
    private val keyPattern = """^[\d]$|^-$|^00$""".toRegex()

    init {
        binding.root.children.forEach { child ->
            if(child.tag is String) {
                child.setOnClickListener {
                    LOGGER.info("Key `${child.tag}` pressed")
                    parse(child.tag as String)
                }
            }
        }
    }

    private fun parse(key: String) {
        // Validate input
        if(!keyPattern.matches(key)) {
            throw IllegalStateException("Invalid argument to process when parsing amount value.")
        }

        // Process input value
        val value = if(key == "-") {
            remove()
        } else {
            add(key)
        }

        // Notify about result
        LOGGER.info("Setting value `${amount.value}` -> `$value`")
        amount.value = value
    }

    private fun remove(): String {
        val old = amount.value!!
        return when(old.length > 1) {
            true -> old.dropLast(1)
            false -> "0"
        }
    }

    private fun add(key: String): String {
        val old = amount.value!!
        val new = when(validation.isValid(old+key)) {
            true -> old + key
            false -> old
        }
        // Converting through Long drops leading zeros, so "0" followed by key "5" becomes "05" and
        // is stored as "5".
        return new.toLong().toString()
    }

}
