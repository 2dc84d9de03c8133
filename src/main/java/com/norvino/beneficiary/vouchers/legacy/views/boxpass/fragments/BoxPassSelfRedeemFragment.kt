package com.norvino.beneficiary.vouchers.legacy.views.boxpass.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import appstore.AppStore
import org.koin.android.ext.android.inject
import res.IdRes
import res.LayoutIds
import res.StringRes
import selectors.selectedBox
import textutils.toStyledText

class BoxPassSelfRedeemFragment : Fragment() {

    private val store: AppStore by inject()

    private lateinit var rootView: View

    /**
     * Unlike the partner screen, this binds without checking the host activity for missing state.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(LayoutIds.box_pass_self_redeem, container, false)

        val voucherLabel: TextView =
            rootView.findViewById(IdRes.box_pass_self_redeem_voucher_label)
        voucherLabel.text = toStyledText(rootView.context.getString(StringRes.voucher_n))

        val voucherNumber: TextView =
            rootView.findViewById(IdRes.box_pass_self_redeem_voucher_number)
        // With no selected box, the number and code are set to null, which a TextView shows as
        // empty.
        voucherNumber.text = selectedBox(store.state.boxState)?.voucherNumber

        val confCode: TextView =
            rootView.findViewById(IdRes.box_pass_self_redeem_conf_code)
        confCode.text = selectedBox(store.state.boxState)?.confirmationCode

        return rootView
    }
}
