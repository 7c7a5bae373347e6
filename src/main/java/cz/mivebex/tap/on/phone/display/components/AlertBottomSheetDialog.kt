/*
 * Shows a bottom sheet holding a title and a message, inflated from a view binding. The caller
 * passes an init callback that runs once the view exists and fills both texts through setTitle and
 * setMessage.
 */
package cz.mivebex.tap.on.phone.display.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.mivebex.tap.on.phone.databinding.ComponentDialogContentBinding
import org.slf4j.LoggerFactory

open class AlertBottomSheetDialog(
    private var init: (AlertBottomSheetDialog) -> Unit = {}
) : BottomSheetDialogFragment() {

    // This is assigned in onCreateView. Calling setTitle or setMessage before the view is created
    // throws because this is still uninitialized.
    private lateinit var binding : ComponentDialogContentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ComponentDialogContentBinding.inflate(inflater, container, false)
        LOGGER.debug("Dialog view created")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The caller's setup runs only here, after the binding exists, so it can safely fill the
        // texts.
        init(this)
    }

    fun setTitle(text: String) {
        binding.title.text = text
    }

    fun setMessage(text: String) {
        binding.message.text = text
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(AlertBottomSheetDialog::class.java)
    }
}
