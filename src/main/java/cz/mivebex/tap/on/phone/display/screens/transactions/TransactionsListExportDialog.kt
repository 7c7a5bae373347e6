/*
 * Offers a bottom-sheet choice of export formats and shares the exported transactions. A choice
 * reads the period from the activity-scoped TransactionsViewModel filter and loads that period's
 * transactions on the IO dispatcher. It then writes the file with ReceiptExporter into the app's
 * external files directory, exposes it through a FileProvider URI, opens a share chooser and
 * dismisses the sheet. The model is assigned in onCreate, so it is ready before any item can be
 * tapped.
 */
package cz.mivebex.tap.on.phone.display.screens.transactions

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.app.database.IDatabaseModule
import cz.mivebex.tap.on.phone.database.Transaction
import cz.mivebex.tap.on.phone.display.components.ListBottomSheetDialog
import cz.mivebex.tap.on.phone.payment.receipt.ReceiptExporter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.koin.java.KoinJavaComponent
import org.slf4j.LoggerFactory

class TransactionsListExportDialog : ListBottomSheetDialog() {

	/**
	 * Resolved lazily through Koin on first access.
	 */
	private val database: IDatabaseModule by KoinJavaComponent.inject(IDatabaseModule::class.java)

	private lateinit var model: TransactionsViewModel

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		model = requireActivity().run {
			ViewModelProvider(this).get(TransactionsViewModel::class.java)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setTitle(getString(R.string.transactions_list_export_select_format))
		// Row labels come from the enum in declaration order, so a clicked row's index maps
		// straight back to ExportFormatTypes.values().
		setItems(ExportFormatTypes.values().map { requireContext().getString(it.resId) })
		setOnItemClickListener { export(ExportFormatTypes.values()[it]); false }
	}

	private fun export(formatType: ExportFormatTypes) {

		// The period is read once, before the coroutine starts, so the query uses the filter as it
		// was when the format was tapped.
		val period = model.filter.getPeriod()

		lifecycleScope.launch {

			val result = withContext(Dispatchers.IO) {
				database.getByPeriod(period.from, period.to)
			}

			// Writing the file and starting the chooser run on the main thread. The sheet is
			// dismissed only after the chooser has been launched.
			withContext(Dispatchers.Main) {
				export(formatType, result)
				dismiss()
			}
		}
	}

	private fun export(formatType: ExportFormatTypes, items: List<Transaction>) {

		// Fixed file names mean each export overwrites the previous file of the same format.
		val file: File = when(formatType) {

			ExportFormatTypes.PDF -> File(requireContext().getExternalFilesDir(null), "transactions.pdf").also {
				ReceiptExporter(requireContext(), it).exportPdf(items)
			}

			ExportFormatTypes.CSV -> File(requireContext().getExternalFilesDir(null), "transactions.csv").also {
				ReceiptExporter(requireContext(), it).exportCsv(items)
			}
		}

		LOGGER.debug("Transactions file ${file.absolutePath}")

		// The authority is the package name plus ".provider" and has to match a FileProvider
		// declared for the app.
		val fileUri = FileProvider.getUriForFile(
			requireContext(),
			"${requireContext().applicationContext.packageName}.provider",
			file
		)

		LOGGER.debug("Transactions Uri ${fileUri.path}")

		startActivity(
			Intent.createChooser(
				Intent(Intent.ACTION_SEND).apply {
					// These flags let the receiving app open the content URI.
					flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					type = "*/*"
					// Replaces a literal %s in the subject string with the current time in
					// yyyy-MM-dd HH:mm form. If the context is null, the subject extra is null.
					putExtra(Intent.EXTRA_SUBJECT, context?.getString(R.string.transactions_list_export_email_subject)?.replace("%s", DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").print(DateTime())))
					putExtra(Intent.EXTRA_STREAM, fileUri)
				},
				context?.getString(R.string.content_share_dialog_choose_app)
			)
		)
	}

	/**
	 * Declaration order sets both the on-screen order and the index mapping used by the click
	 * listener.
	 */
	enum class ExportFormatTypes(val resId: Int) {
		CSV(R.string.transactions_list_export_format_csv),
		PDF(R.string.transactions_list_export_format_pdf)
	}

	companion object {
		private val LOGGER = LoggerFactory.getLogger(TransactionsListExportDialog::class.java)
	}
}
