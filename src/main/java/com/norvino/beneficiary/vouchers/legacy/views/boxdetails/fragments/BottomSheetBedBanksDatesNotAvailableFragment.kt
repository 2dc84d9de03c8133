/*
 * Shows a bottom sheet with an availability warning for a named activity, with that name set in
 * bold inside the text. The name arrives through the Factory's argument bundle and is read lazily
 * while the dialog is built. onCreateDialog inflates the layout, fills the text, wires the OK
 * button and adds a layout listener that keeps the peek height equal to the sheet container's
 * height. onDestroyView removes those listeners, and the OK button just closes the dialog.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvino.beneficiary.common_ui.utils.createGlobalLayoutListener
import utils.PlaceholderUtils
import com.norvino.smartboxbeneficiary.R.font as FontRes
import com.norvino.smartboxbeneficiary.R.id as IdRes
import com.norvino.smartboxbeneficiary.R.layout as LayoutIds
import com.norvino.smartboxbeneficiary.R.string as StringRes
import com.norvino.smartboxbeneficiary.R.style as StyleRes

class BottomSheetBedBanksDatesNotAvailableFragment : BottomSheetDialogFragment() {

    companion object Factory {
        private const val ARGUMENT_0 = "BottomSheetBedBanksDatesNotAvailableFragment.ACTIVIY_NAME"
        /**
         * Stores the name in the arguments bundle under ARGUMENT_0, where activityName later reads
         * it.
         */
        fun newInstance(activityName: String): BottomSheetBedBanksDatesNotAvailableFragment {
            return BottomSheetBedBanksDatesNotAvailableFragment().apply {
                arguments = bundleOf(ARGUMENT_0 to activityName)
            }
        }
    }

    private var bottomSheetView: View? = null
    /**
     * Holds every global layout listener added per view, so onDestroyView can detach exactly
     * those.
     */
    private val layoutListeners = HashMap<View, MutableList<ViewTreeObserver.OnGlobalLayoutListener>>()
    private var confirmed = false

    /**
     * Read first inside onCreateDialog; a missing argument throws IllegalArgumentException there,
     * not at construction.
     */
    private val activityName : String by lazy {
        requireArguments().getString(ARGUMENT_0) ?: throw IllegalArgumentException("No Activity Name supplied.")
    }

    private fun addLayoutListener(v: View, l: ViewTreeObserver.OnGlobalLayoutListener) {
        if (layoutListeners.containsKey(v).not()) {
            layoutListeners[v] = mutableListOf()
        }
        layoutListeners[v]?.add(l)
    }

    /**
     * Detaches the stored listeners and drops the entry, so a repeat call for the same view does
     * nothing.
     */
    private fun removeLayoutListeners(v: View) {
        layoutListeners[v]?.forEach { v.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListeners.remove(v)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        View.inflate(context, LayoutIds.bottom_sheet_bed_banks_dates_not_available, null).also { v ->
            dialog.setContentView(v)
            bottomSheetView = v

            // Swaps the stay_activity_name placeholder in the warning string for the activity
            // name.
            val modifiedStr =  PlaceholderUtils.replacePlaceholder(requireContext().getString(StringRes.bed_banks_availability_warning_text),
         "stay_activity_name",activityName)

            val spannableString = SpannableString(modifiedStr)
            // Searches the final text case-insensitively; a name of length 5 found at index 12
            // gives a span from 12 to 17.
            val boldSpanStart = modifiedStr.indexOf(activityName, ignoreCase = true)
            val boldSpanEnd = boldSpanStart + activityName.length

            // Apply the bold style span
            val typeface = ResourcesCompat.getFont(requireContext(), FontRes.din_comp_bold)
            if (typeface != null) {
                // Only the loaded font's style flag goes into the StyleSpan; if the font can't be
                // loaded the text stays unstyled.
                spannableString.setSpan(
                    StyleSpan(typeface.style),
                    boldSpanStart,
                    boldSpanEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

           v.findViewById<TextView>(IdRes.description_textView).setText(spannableString, TextView.BufferType.SPANNABLE)
            v.findViewById<Button>(IdRes.ok_button).setOnClickListener(::onOkClick)
            // v.parent is the container the dialog supplies after setContentView, so this must
            // follow that call.
            val b = BottomSheetBehavior.from(v.parent as View)
            // On each layout pass the peek height becomes the container's height, so collapsing
            // still shows the whole sheet.
            addLayoutListener(v, createGlobalLayoutListener(v) { b.setPeekHeight((it.parent as View).height) })
            b.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateDialog, which the theme needs in order to apply to the dialog.
        setStyle(STYLE_NORMAL,StyleRes.BottomSheetDialogTheme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches while the view still exists, so the tree observer stops calling into a
        // torn-down sheet.
        bottomSheetView?.let(::removeLayoutListeners)
        bottomSheetView = null
    }

    private fun onOkClick(view: View) {
        confirmed = false
        dismiss()
    }
}
