/*
 * Shows the settings screen: a switch that stores the payment reference number option, and a debug
 * action that exports the logs and hands them to SendEmailDialog. Settings are read and written
 * through an IPreferences instance injected by Koin. The debug section is hidden when the view is
 * created, so the send-logs path works only if something else makes that section visible.
 */
package cz.mivebex.tap.on.phone.display.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.app.IPreferences
import cz.mivebex.tap.on.phone.app.LogsManager
import cz.mivebex.tap.on.phone.databinding.FragmentSettingsBinding
import cz.mivebex.tap.on.phone.display.components.SendEmailDialog
import cz.mivebex.tap.on.phone.display.components.SingleToast
import org.joda.time.DateTime
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class SettingsFragment : Fragment() {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(SettingsFragment::class.java)
    }

    private lateinit var binding: FragmentSettingsBinding
    private val settings: IPreferences by KoinJavaComponent.inject(IPreferences::class.java)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        binding.debugContainer.visibility = View.GONE
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Payment reference number setting
        binding.paymentReferenceNumber.isChecked = settings.getBoolean(FlavorSpecificConstants.USE_INVOICE_ID) ?: false

        // The listener is attached after the stored value is loaded into isChecked, so the load
        // does not write the value back.
        binding.paymentReferenceNumber.setOnCheckedChangeListener{_, isChecked ->
            settings.putBoolean(FlavorSpecificConstants.USE_INVOICE_ID, isChecked)
        }
        binding.debugSendLogs.setOnClickListener {
            val logsManager = LogsManager(requireContext())
            val exportedFile = logsManager.export()
            if (exportedFile.exists()) {
                // The export is copied into app-specific external storage as shared_logs/logs.zip,
                // replacing any earlier copy, so repeated sends reuse one file.
                val file = File(requireContext().getExternalFilesDir("shared_logs"), "logs.zip")

                try {
                    Files.copy(exportedFile.toPath(), file.toPath(),
                        StandardCopyOption.REPLACE_EXISTING)
                } catch (e: IOException) {
                    // A failed copy is logged and nothing is shared.
                    LOGGER.error(e.message)
                    return@setOnClickListener
                }

                // The authority is the package name plus .provider and must match a FileProvider
                // declared for the app whose paths cover this directory; the content URI lets the
                // receiving app read the file without direct file access.
                val uriForFile = FileProvider.getUriForFile(requireContext(),
                    requireContext().applicationContext.packageName + ".provider", file)

                LOGGER.debug("Debug log Uri " + uriForFile.path)

                // The subject ends with the current time from DateTime.now().
                SendEmailDialog.show(requireParentFragment(),
                    "Debug logs " + DateTime.now(), uriForFile)
            } else {
                SingleToast.show(view.context, "Sorry, there are no logs to send.",
                    Toast.LENGTH_LONG)
            }
        }
    }
}
