/*
 * Shows a bottom sheet explaining extra nights and tells the host how it was closed. onAttach
 * keeps the context as an ExtraNightsCallback when it implements that interface, onDetach clears
 * it, and onDismiss passes dismissResult to it. dismissResult starts true and turns false only
 * through onGotItClick, so closing by swipe or back reports true. Layout listeners keep the peek
 * height equal to the sheet container and are removed in onDestroyView.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import callbacks.ExtraNightsCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvino.beneficiary.common_ui.utils.createGlobalLayoutListener
import com.norvino.beneficiary.core.utils.fromHtml
import com.norvino.smartboxbeneficiary.R.id as IdRes
import com.norvino.smartboxbeneficiary.R.layout as LayoutIds
import com.norvino.smartboxbeneficiary.R.string as StringRes
import com.norvino.smartboxbeneficiary.R.style as StyleRes

class BottomSheetExtraNightsFragment : BottomSheetDialogFragment() {

    private var bottomSheetView: View? = null
    private val layoutListeners = HashMap<View, MutableList<ViewTreeObserver.OnGlobalLayoutListener>>()
    private var callback: ExtraNightsCallback? = null
    /**
     * Sent to the callback on dismissal; true unless onGotItClick ran first.
     */
    private var dismissResult = true

    private fun addLayoutListener(v: View, l: ViewTreeObserver.OnGlobalLayoutListener) {
        if (layoutListeners.containsKey(v).not()) {
            layoutListeners[v] = mutableListOf()
        }
        layoutListeners[v]?.add(l)
    }

    private fun removeLayoutListeners(v: View) {
        layoutListeners[v]?.forEach { v.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListeners.remove(v)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        View.inflate(context, LayoutIds.bottom_sheet_extra_nights, null).also { v ->
            dialog.setContentView(v)
            bottomSheetView = v
            v.findViewById<TextView>(IdRes.bottom_sheet_extra_nights_description_textView)
                .setText(requireContext().getString(StringRes.extra_night_popup_message).fromHtml())
            v.findViewById<Button>(IdRes.got_it_button).setOnClickListener(::onDismissClick)
            v.findViewById<Button>(IdRes.got_it_button).setOnClickListener(::onGotItClick)
            val b = BottomSheetBehavior.from(v.parent as View)
            addLayoutListener(v, createGlobalLayoutListener(v) { b.setPeekHeight((it.parent as View).height) })
            b.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement the interface gets no dismissal reports, since callback
        // stays null.
        if (context is ExtraNightsCallback) {
            callback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL,StyleRes.BottomSheetDialogTheme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        bottomSheetView?.let(::removeLayoutListeners)
        bottomSheetView = null
    }

    override fun onDetach() {
        super.onDetach()
        // After this, a dismissal reaches no host.
        callback = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after any close of the dialog, so the host hears about every exit path.
        callback?.onExtraNightsDismissed(dismissResult)
    }

    private fun onDismissClick(view: View) {
        dismiss()
    }

    private fun onGotItClick(view: View) {
        // Set before dismiss so onDismiss reports false for this path.
        dismissResult = false
        dismiss()
    }
}
