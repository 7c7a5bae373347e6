/*
 * Shows a vertical list of help entries and opens each one in an outside app when tapped.
 * onCreateView inflates the binding, subscribes to the HelpViewModel list and builds the
 * RecyclerListView with one row layout and a click handler. onViewCreated then asks the model to
 * load, and each posted list flows through the observer into the adapter. A tap is dispatched on
 * HelpItemType to a browse, dial, mail or store intent, and each one shows a toast when no app can
 * handle it.
 */
package cz.mivebex.tap.on.phone.display.screens.help

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.databinding.FragmentHelpBinding
import cz.mivebex.tap.on.phone.display.widgets.RecyclerListView
import cz.mivebex.tap.on.phone.display.widgets.RecyclerListViewAdapter
import cz.mivebex.tap.on.phone.display.widgets.RecyclerListViewBuilder

class HelpFragment : Fragment() {

	private lateinit var binding: FragmentHelpBinding
	private lateinit var model: HelpViewModel
	private lateinit var list: RecyclerListView

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		binding = FragmentHelpBinding.inflate(inflater, container, false)
		val root: View = binding.root
		model = ViewModelProvider(this).get(HelpViewModel::class.java)

		// The observer uses list, which is assigned further down; LiveData only delivers once the
		// view lifecycle is started, after this method has returned. Null or empty lists are
		// ignored, so the rows already shown stay.
		model.get().observe(viewLifecycleOwner) {
			if (it != null && it.isNotEmpty()) {
				list.adapter?.let { adapter ->
					adapter.set(it, true)
				}
			}
		}

		list = RecyclerListViewBuilder.build(binding.list)
				.setAdapter(RecyclerListViewAdapter<HelpItem, ViewHolderItems>())
				.setOnLayoutListener { parent, _ ->
					LayoutInflater.from(parent.context).inflate(R.layout.component_help_item, parent, false)
				}
				.setOnHolderListener(object : RecyclerListViewAdapter.OnHolderListener<HelpItem, ViewHolderItems> {
					// Every row uses the same holder and layout, since onGetType returns a single
					// type.
					override fun onCreate(adapter: RecyclerListViewAdapter<*, *>?, view: View, type: Int): ViewHolderItems {
						return ViewHolderItems(adapter, view)
					}

					override fun onBind(holder: ViewHolderItems?, item: HelpItem?) {
						holder?.bind(item)
					}

					override fun onGetType(item: HelpItem?): Int {
						return 0
					}
				})
				.setOnItemClickListener(object : RecyclerListViewAdapter.OnItemClickListener<HelpItem> {
					override fun onClick(view: View?, item: HelpItem?) {
						when (item?.type) {
							HelpItemType.LINK -> {
								try {
									// The identifier is used as the full URI here; a device with
									// no matching activity throws ActivityNotFoundException, which
									// is caught below.
									startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.identifier)))
								} catch (e: ActivityNotFoundException) {
									Toast.makeText(activity, "Browser application is not available", Toast.LENGTH_SHORT).show()
								}
							}
							HelpItemType.PHONE -> {
								// ACTION_DIAL only opens the dialer with the number filled in; it
								// does not place the call.
								val intent = Intent(Intent.ACTION_DIAL).apply {
									data = Uri.parse("tel:${item.identifier}")
								}
								try {
									startActivity(intent)
								} catch (e: ActivityNotFoundException) {
									Toast.makeText(activity, "Phone application is not available", Toast.LENGTH_SHORT).show()
								}
							}
							HelpItemType.EMAIL -> {
								val intent = Intent(Intent.ACTION_SENDTO).apply {
									data = Uri.parse("mailto:${Uri.encode(item.identifier)}")
								}
								try {
									startActivity(intent)
								} catch (e: ActivityNotFoundException) {
									Toast.makeText(activity, "Email application is not available", Toast.LENGTH_SHORT).show()
								}
							}
							// Tries the store app's market scheme first; if nothing handles it,
							// falls back to the web store URL, and only if that also fails shows a
							// toast.
							HelpItemType.MARKET -> {
								try {
									startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${item.identifier}")))
								} catch (e: ActivityNotFoundException) {
									try {
										startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${item.identifier}")))
									} catch (e: ActivityNotFoundException) {
										Toast.makeText(activity, "Browser application is not available", Toast.LENGTH_SHORT).show()
									}
								}
							}
							null -> {}
						}
					}
				}).create()

		LinearLayoutManager(context).apply {
			orientation = LinearLayoutManager.VERTICAL
			list.layoutManager = this
		}
		list.isNestedScrollingEnabled = false
		return root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Loading is requested after onCreateView, so the observer is already registered when the
		// value is posted.
		model.getItems()
	}

	enum class HelpItemType {
		LINK,
		PHONE,
		EMAIL,
		MARKET,
	}

	/**
	 * identifier is read as a URL, phone number, e-mail address or package id, depending on type,
	 * by the click handler.
	 */
	data class HelpItem(val type: HelpItemType, @StringRes val titleResId: Int, val identifier: String)

	class ViewHolderItems(adapter: RecyclerListViewAdapter<*, *>?, view: View) : RecyclerListViewAdapter.ItemsListViewHolderBase(adapter, view) {

		var vText: TextView? = view as TextView

		fun bind(item: HelpItem?) {
			vText?.text = item?.let {
				vText?.context?.getString(it.titleResId)
			}
			// Rows with an empty identifier are shown disabled; a null item gets no text and is
			// disabled too.
			vText?.isEnabled = item != null && item.identifier.isNotEmpty()
		}

	}
}
