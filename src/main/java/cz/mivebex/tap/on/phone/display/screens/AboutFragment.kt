/*
 * Builds the About screen: it fills the name, version and disclaimer texts, adds one link row per
 * web page entry, and lists third-party licenses as collapsible header and body pairs.
 * onCreateView does all setup in one pass and calls inflateLicenseViews, which takes its entries
 * from getLicenseList. Each header's click listener toggles its body's visibility, and
 * setExpandArrow sets the header icon for the initial state and for both toggle branches.
 */
package cz.mivebex.tap.on.phone.display.screens

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import cz.mivebex.tap.on.phone.FlavorSpecificConstants
import cz.mivebex.tap.on.phone.R
import cz.mivebex.tap.on.phone.onVersionViewClicked
import cz.mivebex.tap.on.phone.utils.toPx

class AboutFragment : Fragment() {

    /**
     * One license entry: component becomes the header text, and the body shows license followed by
     * licenseSuffix, which defaults to empty so most entries add nothing.
     */
    data class License(internal val component: String, internal val license: String, internal val licenseSuffix: String = "")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_about, container, false)

        view.findViewById<TextView>(R.id.about_name).text = requireContext().getString(R.string.about_name)

        view.findViewById<TextView>(R.id.about_version).apply {
            // The version name is read from this app's installed package info and substituted into
            // the about_version format string.
            text = getString(R.string.about_version, requireContext().packageManager
                .getPackageInfo(requireContext().packageName, 0).versionName)

            setOnClickListener { onVersionViewClicked(this@AboutFragment) }
        }

        /**
         * The disclaimer resource holds HTML markup, which is parsed into styled text so the tags
         * are not shown raw.
         */
        view.findViewById<TextView>(R.id.about_disclaimer).text = HtmlCompat
            .fromHtml(requireContext().getString(R.string.about_disclaimer), HtmlCompat.FROM_HTML_MODE_LEGACY)

        val linksContainer = view.findViewById<LinearLayout>(R.id.about_web)
        /**
         * With no web page entries, the whole links row is set to GONE, so it takes no space in
         * the layout.
         */
        if (FlavorSpecificConstants.WEB_PAGE.isEmpty()) {
            linksContainer.visibility = View.GONE
        } else {
            FlavorSpecificConstants.WEB_PAGE.forEach { link ->
                val textView = TextView(requireContext())
                textView.setPadding(5.toPx().toInt(), 0, 5.toPx().toInt(), 0)
                // Auto-link turns web addresses and phone numbers in the text into link spans; the
                // LinkMovementMethod set below makes those spans respond to taps.
                textView.setAutoLinkMask(Linkify.WEB_URLS or Linkify.PHONE_NUMBERS)

                val typedValue = TypedValue()
                // The body text style is applied only when the current theme resolves
                // textAppearanceBody2; otherwise the view keeps its default appearance.
                if (requireActivity().theme.resolveAttribute(R.attr.textAppearanceBody2, typedValue, true)) {
                    textView.setTextAppearance(typedValue.data)
                }

                textView.text = link
                textView.movementMethod = LinkMovementMethod.getInstance()
                linksContainer.addView(textView)
            }
        }

        /**
         * Without a movement method, links inside the privacy policy text would be drawn but would
         * not respond to taps.
         */
        view.findViewById<TextView>(R.id.about_privacy_policy).movementMethod = LinkMovementMethod.getInstance()

        val licensesContainer = view.findViewById<ViewGroup>(R.id.about_licenses)
        inflateLicenseViews(inflater, licensesContainer)

        return  view
    }

    /**
     * Each license adds two children in order, header then content, and the content starts hidden.
     * For example, three licenses give six children, alternating header and body, with every body
     * collapsed until its header is tapped.
     */
    private fun inflateLicenseViews(inflater: LayoutInflater, licensesContainer: ViewGroup) {
        for (licensePair in getLicenseList()) {
            val headerView = inflater.inflate(R.layout.component_about_item_header, null)
            val headerTextView = headerView.findViewById<TextView>(R.id.about_header_text)

            setExpandArrow(headerTextView, R.drawable.ic_arrow_expand_less_primary_24)

            headerTextView.text = licensePair.component

            val contentView = inflater.inflate(R.layout.component_about_item_content, null)
            contentView.findViewById<TextView>(R.id.about_content_text).text = licensePair.license + licensePair.licenseSuffix

            contentView.visibility = View.GONE

            // The listener reads the body's current visibility instead of keeping its own flag, so
            // the arrow matches what is on screen after each tap.
            headerView.setOnClickListener {
                if (contentView.visibility == View.VISIBLE) {
                    contentView.visibility = View.GONE
                    setExpandArrow(headerTextView, R.drawable.ic_arrow_expand_less_primary_24)
                } else {
                    contentView.visibility = View.VISIBLE
                    setExpandArrow(headerTextView, R.drawable.ic_arrow_expand_more_primary_24)
                }
            }

            licensesContainer.addView(headerView)
            licensesContainer.addView(contentView)
        }
    }

    /**
     * Returns the entries in display order. Two use the Apache template and one uses the MIT
     * template, each with its author string substituted; only the zxing entry carries a suffix.
     */
    private fun getLicenseList(): ArrayList<License> {
        val context = requireContext()

        val ccpHeader = context.getString(R.string.about_ccp_header)
        val ccpLicense = context.getString(R.string.about_apache_lic,
            context.getString(R.string.about_ccp_author))

        val efabHeader = context.getString(R.string.about_efab_header)
        val efabLicense = context.getString(R.string.about_mit_lic,
            context.getString(R.string.about_efab_author))

        val zxingHeader = context.getString(R.string.about_zxing_header)
        val zxingLicense = context.getString(R.string.about_apache_lic,
            context.getString(R.string.about_zxing_author))
        val zxingLicenseSuffix = context.getString(R.string.about_zxing_lic_suffix)

        return arrayListOf(
            License(ccpHeader, ccpLicense),
            License(efabHeader, efabLicense),
            License(zxingHeader, zxingLicense, zxingLicenseSuffix),
        )
    }

    private fun setExpandArrow(textView: TextView, drawable: Int) {
        textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat
            .getDrawable(requireContext(), drawable), null, null, null)
        textView.compoundDrawablePadding = 20
    }
}
