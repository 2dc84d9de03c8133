/*
 * Builds the partner pass page for the current box: a voucher label, the voucher number, the
 * confirmation code, a barcode image and a conditional title. All data is read from mainStore's
 * current box when the view is created. The host must be a BaseStatefulActivity, or the cast
 * throws. If that activity reports it was rebooted, the inflated layout is returned unfilled.
 */
package com.norvino.smartboxbeneficiary.views.boxpass.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.isStayBox
import com.norvino.smartboxbeneficiary.extensions.isSelfRedeemFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseStatefulActivity

class BoxPassPartnerFragment : Fragment() {

    companion object {
        fun newInstance() = BoxPassPartnerFragment()
    }

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        rootView = inflater.inflate(R.layout.box_pass_partner_info, container, false)

        // Skip rendering the box data when the activity has been rebooted.
        val isRebooted = (activity as BaseStatefulActivity).rebooted
        if (!isRebooted) {
            rootView.findViewById<TextView>(R.id.box_pass_partner_voucher_label).text = rootView.context.getString(R.string.voucher_n).replacePlaceholders()
            // These null-safe reads leave the text empty when no current box is set. The barcode
            // and title steps below assert that a box is present and throw otherwise.
            rootView.findViewById<TextView>(R.id.box_pass_partner_voucher_number).text = mainStore.state.boxes.getCurrentBox()?.voucherCode
            rootView.findViewById<TextView>(R.id.box_pass_partner_conf_code).text = mainStore.state.boxes.getCurrentBox()?.voucherConfirmationCode
            // When generateBarCode returns null, the scan label is hidden and no image is set, so
            // the barcode view keeps its layout default.
            Utils.generateBarCode(activity as Context, mainStore.state.boxes.getCurrentBox()!!).let {
                if (it != null) {
                    rootView.findViewById<ImageView>(R.id.box_pass_partner_barcode).setImageBitmap(it)
                } else {
                    rootView.findViewById<TextView>(R.id.box_pass_partner_scan_label).setVisibilityOrGone(false)
                }
            }
            // The title shows for a stay box, or for any box while the self-redeem toggle is off.
            // A non-stay box with the toggle on hides it.
            rootView.findViewById<TextView>(R.id.box_pass_partner_title_label).setVisibilityOrGone(
                mainStore.state.boxes.getCurrentBox()!!.isStayBox() || !FirebaseRemoteConfiguration.isSelfRedeemFeatureToggleEnabled
            )
        }

        return rootView
    }
}
