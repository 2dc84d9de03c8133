package com.norvino.beneficiary.vouchers.legacy.views.boxpass.fragments

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import appstore.AppStore
import com.google.zxing.WriterException
import com.norvino.beneficiary.common_ui.utils.hide
import com.norvino.beneficiary.common_ui.utils.setSelected
import com.norvino.beneficiary.common_ui.utils.show
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.data.vouchers.legacy.utils.Utils
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseStatefulActivity
import java.util.Locale
import org.koin.android.ext.android.inject
import res.IdRes
import res.LayoutIds
import res.StringRes
import selectors.hasEmphasizedTitle
import selectors.hasHighlightedTitle
import selectors.selectedBox
import session.SessionRepository
import sessionsettings.bcBlocked
import sessionsettings.isPartnerFeatureEnabled
import textutils.toStyledText

class BoxPassPartnerFragment : Fragment(){

    private val settings: SessionRepository by inject()
    private val store: AppStore by inject()

    private lateinit var rootView: View

    // True when the box has no provider or its provider isn't in the blocked list.
    private fun isBarcodeBlocked(box: Box): Boolean{
        // Entries are lowercased but not trimmed, so providers must be listed with bare commas,
        // e.g. "a,b" rather than "a, b".
        val blockedBarCodesList: List<String> = settings.bcBlocked.split(",")
                .map { partner -> partner.lowercase(Locale.getDefault()) }
        val provider = box.provider
        // A null provider counts as not blocked, so such boxes still get a barcode.
        return provider == null || provider.lowercase(Locale.getDefault()) !in blockedBarCodesList
    }

    companion object {
        fun newInstance(): BoxPassPartnerFragment {
            return BoxPassPartnerFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(LayoutIds.box_pass_partner_info, container, false)
        // The host must be a BaseStatefulActivity or this cast throws. When its state is missing,
        // the layout is returned with no data bound.
        if (!(activity as BaseStatefulActivity).isStateMissing()) {
            val box = selectedBox(store.state.boxState)

            val voucherLabel: TextView = rootView.findViewById(IdRes.box_pass_partner_voucher_label)
            voucherLabel.text = toStyledText(
                rootView.context.getString(
                    StringRes.voucher_n
                )
            )

            val voucherNumber: TextView = rootView.findViewById(IdRes.box_pass_partner_voucher_number)
            voucherNumber.text = box?.voucherNumber

            val confCode: TextView = rootView.findViewById(IdRes.box_pass_partner_conf_code)
            confCode.text = box?.confirmationCode

            var barcode: Bitmap? = null
            try {
                // Only generate the barcode image when the box's provider isn't blocked.
                if (box == null || isBarcodeBlocked(box)) {
                    barcode = Utils.generateBarcode(activity as Context, box)
                }
            } catch (e: WriterException) {
                Logger.d(
                    "BoxPassPartnerFragment",
                    "An error has occurred generating the bar code.",
                    e
                )
            }

            // Null here means either a blocked provider or a failed encoding. Both cases hide the
            // image and its scan label together.
            if (barcode != null) {
                val barcodeView: ImageView = rootView.findViewById(IdRes.box_pass_partner_barcode)
                barcodeView.setImageBitmap(barcode)

                val scanLabel: TextView = rootView.findViewById(IdRes.box_pass_partner_scan_label)
                show(scanLabel)
                show(barcodeView)
            } else {
                val scanLabel: TextView = rootView.findViewById(IdRes.box_pass_partner_scan_label)
                hide(scanLabel)
                val barcodeView: ImageView = rootView.findViewById(IdRes.box_pass_partner_barcode)
                hide(barcodeView)
            }

            val titleLabel: TextView = rootView.findViewById(IdRes.box_pass_partner_title_label)
            // The title is marked selected when the box title is highlighted or emphasized, or
            // whenever the partner feature is off.
            setSelected(
                titleLabel,
                hasHighlightedTitle(
                    selectedBox(
                        store.state.boxState
                    )
                ) || hasEmphasizedTitle(
                    selectedBox(
                        store.state.boxState
                    )
                ) || !isPartnerFeatureEnabled(settings)
            )
        }
        return rootView
    }

}
