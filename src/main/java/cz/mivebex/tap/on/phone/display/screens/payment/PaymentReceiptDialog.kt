/*
 * Shows one transaction's result and its customer receipt in a bottom sheet, and lets the user
 * share the receipt by Bluetooth print plugin, SMS or email. attach() builds the dialog, fills in
 * the parent, transaction and optional subject, then adds it through the fragment manager that
 * holds the parent. onCreateView hides the receipt parts when there is no receipt, and
 * onViewCreated draws the receipt bitmap and QR code and wires the buttons. The buttons only write
 * the view model's receiptTypeDisplayed, and its observer switches between text and QR mode. On
 * dismissal the subject receives 0 so the caller learns the dialog closed.
 */
package cz.mivebex.tap.on.phone.display.screens.payment

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.databinding.FragmentPaymentReceiptBinding
import cz.mivebex.tap.on.phone.display.components.SendEmailDialog
import cz.mivebex.tap.on.phone.display.components.SendSMSDialog
import cz.mivebex.tap.on.phone.display.components.SingleToast
import cz.mivebex.tap.on.phone.display.screens.payment.ReceiptShareFragmentViewModel.ReceiptDisplayType
import cz.mivebex.tap.on.phone.display.screens.payment.ReceiptShareFragmentViewModel.ReceiptDisplayType.QR_CODE
import cz.mivebex.tap.on.phone.display.screens.payment.ReceiptShareFragmentViewModel.ReceiptDisplayType.TEXT
import cz.mivebex.tap.on.phone.display.setExpandedDraggable
import cz.mivebex.tap.on.phone.payment.receipt.ReceiptPrinter
import cz.mivebex.tap.on.phone.payment.transaction.isApproved
import cz.mivebex.tap.on.phone.payment.transaction.isResolvedManually
import cz.mivebex.tap.on.phone.security.permissions.BluetoothPermission
import cz.mivebex.tap.on.phone.security.permissions.PermissionManager
import cz.mivebex.tap.on.phone.utils.getWindowSize
import cz.mivebex.tap.on.phone.utils.isNightTheme
import cz.mivebex.tap.on.phone.utils.isPackageInstalled
import cz.mivebex.tap.on.phone.utils.normalize

import io.reactivex.rxjava3.subjects.SingleSubject

import java.io.File

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The lateinit fields below are never written to saved state, so an instance the system recreates
 * without attach() has transaction unset; onCreate and onCreateView check for that.
 */
class PaymentReceiptDialog : BottomSheetDialogFragment() {

    private lateinit var viewModel: ReceiptShareFragmentViewModel
    private lateinit var transaction: Transaction
    /**
     * Set in onViewCreated from the transaction and read by the QR, print and email paths.
     */
    private lateinit var customerReceipt: String
    private lateinit var timestamp: String
    private lateinit var binding: FragmentPaymentReceiptBinding
    private lateinit var parent: Fragment
    /**
     * Optional; it receives 0 in onDismiss, whichever way the dialog closes.
     */
    private var subject: SingleSubject<Int>? = null
    private lateinit var permissionManager: PermissionManager
    private lateinit var bluetoothPermission: BluetoothPermission

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment; it holds which receipt form, text or QR, is shown.
        viewModel = ViewModelProvider(this).get(ReceiptShareFragmentViewModel::class.java)
        permissionManager = PermissionManager(this)
        bluetoothPermission = BluetoothPermission(this.requireContext())

        // When transaction wasn't set in `attach`
        if (!::transaction.isInitialized) {
            // Without a transaction nothing can be shown, so the dialog closes at once.
            dismiss()
        }
    }

    /**
     * Override to set BottomSheet fragment behaviour to be draggable and able to be
     * expanded to maximum height.
     */
    override fun onStart() {
        super.onStart()
        // Safe cast, so a dialog that is not a BottomSheetDialog is left as it is.
        val dialog = dialog as? BottomSheetDialog
        dialog?.apply {
            setExpandedDraggable()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null means Android does not call onViewCreated, which reads transaction
        // without checking it.
        if (!::transaction.isInitialized) {
            return null
        }
        binding = FragmentPaymentReceiptBinding.inflate(inflater, container, false)

        // handle transactions without receipt
        if (transaction.customerReceipt == null) {
            // No receipt: the receipt views and the text/QR toggle go, and the share buttons are
            // disabled because there is nothing to share.
            binding.transactionDetailControlPanel.visibility = View.GONE
            binding.transactionDetailCustomerReceiptContainer.visibility = View.GONE
            binding.customerReceiptQrTextToggle.visibility = View.GONE

            binding.transactionDetailSharePrintButton.isEnabled = false
            binding.transactionDetailShareSmsButton.isEnabled = false
            binding.transactionDetailShareEmailButton.isEnabled = false

            binding.noReceiptDisclaimer.visibility = View.VISIBLE
            val windowSize = requireContext().getWindowSize()
            val splashRatio = NORECEIPT_SIZE_RATIO
            // For example, a 2000 px tall window gives a 700 px disclaimer (2000 * 0.35).
            val transactionDetailHeight = (windowSize.y * splashRatio).toInt()
            binding.noReceiptDisclaimer.layoutParams =
                binding.noReceiptDisclaimer.layoutParams.apply {
                    height = transactionDetailHeight
                }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val result = transaction.result
        customerReceipt = transaction.customerReceipt.toString()
        timestamp = transaction.timestamp.toString()

        // The white icon is used when the result has one, since it sits on the coloured header.
        binding.icon.setImageResource(result.whiteDrawableResId ?: result.drawableResId)
        binding.title.setText(getString(result.titleExtendedResId))

        // color settings
        if (result.isApproved()) {
            binding.titleContainer.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.green_700
                )
            )
        } else {
            binding.titleContainer.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.red_700
                )
            )
        }

        // customer receipt
        if (customerReceipt.isNotEmpty()) {
            // ReceiptPrinter draws the receipt text into a bitmap on a transparent background; in
            // night theme the text turns white so it stays readable on a dark background.
            val printer = binding.customerReceiptImage.let {
                ReceiptPrinter(customerReceipt).apply {
                    setBackgroundColor(Color.argb(0.0f, 1.0f, 1.0f, 1.0f))
                    if (it.isNightTheme()) {
                        setTextColor(Color.rgb(1.0f, 1.0f, 1.0f))
                    }
                }
            }
            binding.customerReceiptImage.setImageBitmap(printer.print())
            val windowSize = requireContext().getWindowSize()
            val ratio = RECEIPT_WIDTH_RATIO
            binding.customerReceiptImage.layoutParams =
                binding.customerReceiptImage.layoutParams.apply {
                    // Example: a 1080 px wide window gives width 1026 and height 1077 (1026 * 1.05
                    // = 1077.3, truncated).
                    val width = (windowSize.x * ratio).toInt()
                    this.width = width
                    height = (width * RECEIPT_HEIGHT_RATIO).toInt()
                }

            // The toggle buttons only set the LiveData value; changeViewsVisibility, through the
            // observer, does the actual view changes.
            binding.customerReceiptTextButton.setOnClickListener {
                viewModel.receiptTypeDisplayed.value = ReceiptDisplayType.TEXT
            }

            // The QR bitmap is built right away, even while text mode is showing, so switching
            // modes costs nothing.
            val qrBitmap = generateQRCode()
            binding.customerReceiptQrCode.setImageBitmap(qrBitmap)

            binding.customerReceiptQrButton.setOnClickListener {
                viewModel.receiptTypeDisplayed.value = ReceiptDisplayType.QR_CODE
            }
        }

        // print button
        binding.transactionDetailSharePrintButton.setOnClickListener {
            // Each share button starts its action and then cancels the dialog, which leads to
            // onDismiss and the subject.
            printViaBluetooth().also { dialog?.cancel() }
        }

        // send sms button
        binding.transactionDetailShareSmsButton.setOnClickListener {
            sendSmsReceipt().also { dialog?.cancel() }
        }

        // send email button
        binding.transactionDetailShareEmailButton.setOnClickListener {
            sendEmailReceipt().also { dialog?.cancel() }
        }

        // The flavor flag hides the print button for good; changeViewsVisibility checks the same
        // flag so it never shows it again.
        if (!FlavorSpecificConstants.RECEIPT_PRINTER_BUTTON) {
            binding.transactionDetailSharePrintButton.visibility = View.GONE
        }

        // handle change of shown receipt type
        viewModel.receiptTypeDisplayed.observe(this) {
            changeViewsVisibility(it)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        LOGGER.info("Dismissed")
        subject?.onSuccess(0)
        super.onDismiss(dialog)
    }

    /**
     * Sizes the QR view as a square and returns a bitmap of the same size.
     */
    private fun generateQRCode(): Bitmap {
        val windowSize = requireContext().getWindowSize()
        // Example: 1080 px window width gives an 810 x 810 QR code.
        val qrSize = (windowSize.x * QR_SIZE_RATIO).toInt()

        binding.customerReceiptQrCode.layoutParams =
            binding.customerReceiptQrCode.layoutParams.apply {
                width = qrSize
                height = qrSize
            }

        // Allocated before encoding, so a WriterException still returns a blank bitmap of the
        // right size.
        val qrBitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888)

        val writer = MultiFormatWriter()
        try {
            // format receipt so its cleaner
            val receipt = Regex("^\\s+", setOf(RegexOption.MULTILINE))
                .replace(customerReceipt, "").replace("\n", "\r\n")
            // The UTF-8 hint keeps non-ASCII receipt characters intact; asking for qrSize makes
            // the matrix cover the whole bitmap.
            val matrix = writer.encode(
                receipt,
                BarcodeFormat.QR_CODE, qrSize, qrSize,
                mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
            )
            // to bitmap
            for (x in 0 until qrSize) {
                for (y in 0 until qrSize) {
                    val color = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                    qrBitmap.setPixel(x, y, color)
                }
            }
        } catch (e: WriterException) {
            LOGGER.info(e.message.toString())
        }
        return qrBitmap
    }

    /**
     * The callback checks the grant itself and shows a toast instead of printing when the
     * permission is refused.
     */
    private fun printViaBluetooth() = permissionManager.require(bluetoothPermission) {
        if (bluetoothPermission.isGranted) {
            printViaBluetoothImpl()
        } else {
            LOGGER.info("Permission `${bluetoothPermission.identifier}` was not granted.")
            SingleToast.show(
                this.requireContext(),
                getString(R.string.bluetooth_permission_denied),
                Toast.LENGTH_LONG
            )
        }
    }

    private fun printViaBluetoothImpl() {
        // An explicit plain-text ACTION_SEND aimed only at the plugin package; the normalized
        // receipt text goes in EXTRA_TEXT.
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, customerReceipt.normalize())
            type = "text/plain"
            setPackage(FlavorSpecificConstants.DATECS_PLUGIN_PACKAGE)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Installed plugin gets the receipt. Otherwise the store app is tried, then the store web
        // page, and the toast about the missing service shows whichever of these succeeds.
        when (requireContext().isPackageInstalled(FlavorSpecificConstants.DATECS_PLUGIN_PACKAGE)) {
            true -> requireActivity().startActivity(intent)
            false -> {
                // open google play
                dialog?.dismiss()
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "market://details?id=${FlavorSpecificConstants.DATECS_PLUGIN_PACKAGE}"
                            )
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "https://play.google.com/store/apps/details?id=${FlavorSpecificConstants.DATECS_PLUGIN_PACKAGE}"
                                )
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        LOGGER.info(e.message.toString())
                    }
                }
                SingleToast.show(
                    this.requireContext(),
                    R.string.receipt_dialog_no_datecs_service_found,
                    Toast.LENGTH_LONG
                )
            }
        }
    }

    private fun sendSmsReceipt() {
        // The SMS dialog is hosted by the parent fragment when there is one, otherwise by the
        // fragment passed to attach().
        if (transaction.customerReceipt != null) {
            SendSMSDialog.show(
                parentFragment ?: parent,
                message = transaction.customerReceipt!!.compress()
            )
        }
    }

    private fun sendEmailReceipt() {
        if (transaction.customerReceipt != null) {
            // receipt file creation
            val externalFilesDir = requireContext().getExternalFilesDir(null)
            // A fixed file name in the app's external files folder, so each email overwrites the
            // previous receipt image.
            val receiptFile = File(externalFilesDir, "receipt.jpg").also { receiptFile ->
                ReceiptPrinter(customerReceipt).printFile(receiptFile)
                LOGGER.debug("Receipt file ${receiptFile.absolutePath}")
            }
            // receipt file transfer to a string url
            val receiptUri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().applicationContext.packageName}.provider",
                receiptFile
            )
            LOGGER.debug("Receipt Uri ${receiptUri.path}")

            SendEmailDialog.show(
                parent = parentFragment ?: parent,
                subject = getString(R.string.receipt_dialog_email_subject, timestamp),
                fileUri = receiptUri
            )
        }
    }

    /**
     * Text mode shows the receipt image and share buttons; QR mode shows the code and hides them
     * with INVISIBLE, which keeps their layout space so the sheet does not jump.
     */
    private fun changeViewsVisibility(type: ReceiptDisplayType) {
        binding.customerReceiptImage.visibility = when (type) {
            TEXT -> VISIBLE
            QR_CODE -> INVISIBLE
        }
        binding.customerReceiptQrCode.visibility = when (type) {
            QR_CODE -> VISIBLE
            TEXT -> INVISIBLE
        }
        // Only touched when the flavor has a print button, so a hidden button stays GONE.
        if (FlavorSpecificConstants.RECEIPT_PRINTER_BUTTON) {
            binding.transactionDetailSharePrintButton.visibility = when (type) {
                TEXT -> VISIBLE
                QR_CODE -> INVISIBLE
            }
        }
        binding.transactionDetailShareSmsButton.visibility = when (type) {
            TEXT -> VISIBLE
            QR_CODE -> INVISIBLE
        }
        binding.transactionDetailShareEmailButton.visibility = when (type) {
            TEXT -> VISIBLE
            QR_CODE -> INVISIBLE
        }

        binding.customerReceiptQrButton.isSelected = when (type) {
            TEXT -> false
            QR_CODE -> true
        }

        binding.customerReceiptTextButton.isSelected = when (type) {
            TEXT -> true
            QR_CODE -> false
        }
    }

    override fun onResume() {
        super.onResume()
        // After coming back, for example from the store, the print button is enabled only if the
        // plugin is now installed. This is skipped for manually resolved results and when no
        // transaction was set.
        if (::transaction.isInitialized && !transaction.result.isResolvedManually()) {
            // recheck plugin availability
            binding.transactionDetailSharePrintButton.isEnabled =
                requireContext().isPackageInstalled(FlavorSpecificConstants.DATECS_PLUGIN_PACKAGE)
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(
            PaymentReceiptDialog::class.java
        )
        /**
         * Receipt image height as a multiple of its width.
         */
        private const val RECEIPT_HEIGHT_RATIO = 1.05
        /**
         * Receipt image width as a fraction of window width.
         */
        private const val RECEIPT_WIDTH_RATIO = 0.95
        /**
         * No-receipt disclaimer height as a fraction of window height.
         */
        private const val NORECEIPT_SIZE_RATIO = 0.35
        /**
         * QR side as a fraction of window width.
         */
        private const val QR_SIZE_RATIO = 0.75

        /**
         * Shows dialog with all the info about a transaction
         * @param parent fragment which is the dialog attached to
         * @param transaction is the [Transaction] with all the transaction info
         * @return instance of this dialog to allow otherwise attached listeners
         */
        fun attach(
            parent: Fragment,
            transaction: Transaction,
            subject: SingleSubject<Int>? = null
        ): PaymentReceiptDialog {
            // The fields are set before the transaction is committed so they are present when
            // onCreate runs. The dialog is added through the parent's own fragment manager, goes
            // on the back stack so Back removes it, and commitAllowingStateLoss lets the commit go
            // ahead after state is saved, though the dialog may then be lost.
            return PaymentReceiptDialog().also {
                it.parent = parent
                it.transaction = transaction
                it.subject = subject
            }.apply {
                parent.parentFragmentManager
                    .beginTransaction()
                    .add(this, "PaymentReceiptDialog")
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
        }
    }
}
