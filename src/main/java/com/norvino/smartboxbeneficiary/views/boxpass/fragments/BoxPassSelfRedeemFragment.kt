/*
 * Builds the self-redeem pass page. Each time the view is created, it fills the voucher label,
 * voucher number and confirmation code from mainStore's current box. Unlike the partner page, it
 * has no reboot check, barcode or title.
 */
package com.norvino.smartboxbeneficiary.views.boxpass.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders

class BoxPassSelfRedeemFragment : Fragment() {

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        rootView = inflater.inflate(R.layout.box_pass_self_redeem, container, false)

        rootView.findViewById<TextView>(R.id.box_pass_self_redeem_voucher_label).text = rootView.context.getString(R.string.voucher_n).replacePlaceholders()
        // With no current box, both code fields receive null and show empty instead of throwing.
        rootView.findViewById<TextView>(R.id.box_pass_self_redeem_voucher_number).text = mainStore.state.boxes.getCurrentBox()?.voucherCode
        rootView.findViewById<TextView>(R.id.box_pass_self_redeem_conf_code).text = mainStore.state.boxes.getCurrentBox()?.voucherConfirmationCode

        return rootView
    }
}
