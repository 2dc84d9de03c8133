/*
 * Shows a help screen explaining where voucher codes are found, choosing its images and texts by
 * an integer read from the launching intent. createViewModel reads that integer and passes it to
 * the view model; onCreate then inflates the layout and observes the model's sourceTypeInfo, which
 * fills three image and subtitle pairs. Toolbar navigation clicks and the back button both go to
 * the view model. The screen actually closes only when the behaviour factory receives a
 * GoBackOneScreen event.
 */
package com.norvino.smartboxbeneficiary.views.voucherinputhelp.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.voucherinputhelp.viewmodels.VoucherInputHelpViewModel

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

class VoucherInputHelpActivity : BaseNorvinoBehaviourActivity<VoucherInputHelpViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initLayout()
        initObservables()
    }

    private fun initObservables() {

        // Value 1 selects the manual set, with placeholders replaced, and any other non-null value
        // selects the auto set, whose strings are shown as is. A null value leaves the images and
        // subtitles unchanged, though the second title is still set on every emission.
        model.sourceTypeInfo.observe(this, Observer {

            findViewById<TextView>(R.id.scan_info_title_2).text = getString(R.string.register_box_hint_e_box).replacePlaceholders()

            when (it) {
                null -> Unit

                // 1: help opened from the manual input screen
                1 -> {

                    findViewById<ImageView>(R.id.scan_info_img_1).setImageResource(R.drawable.ic_scan_help_1)
                    findViewById<TextView>(R.id.scan_info_sub_title_1).text = getString(R.string.register_box_hint_info_physical_manual).replacePlaceholders()

                    findViewById<ImageView>(R.id.scan_info_img_2).setImageResource(R.drawable.ic_scan_help_2)
                    findViewById<TextView>(R.id.scan_info_sub_title_2).text = getString(R.string.register_box_hint_info_e_box_manual).replacePlaceholders()

                    findViewById<ImageView>(R.id.scan_info_img_3).setImageResource(R.drawable.ic_scan_help_3)
                    findViewById<TextView>(R.id.scan_info_sub_title_3).text= getString(R.string.register_box_hint_info_gift_card_manual).replacePlaceholders()

                }

                else -> {

                    findViewById<ImageView>(R.id.scan_info_img_1).setImageResource(R.drawable.ic_scan_help_4)
                    findViewById<TextView>(R.id.scan_info_sub_title_1).text = getString(R.string.register_box_hint_info_physical_auto)

                    findViewById<ImageView>(R.id.scan_info_img_2).setImageResource(R.drawable.ic_scan_help_5)
                    findViewById<TextView>(R.id.scan_info_sub_title_2).text = getString(R.string.register_box_hint_info_e_box_auto)

                    findViewById<ImageView>(R.id.scan_info_img_3).setImageResource(R.drawable.ic_scan_help_6)
                    findViewById<TextView>(R.id.scan_info_sub_title_3).text = getString(R.string.register_box_hint_info_gift_card_auto)
                }
            }
        })

        // Navigation clicks pass through throttleUnit before the view model receives them.
        model.bindClicks(RxToolbar.navigationClicks(findViewById<Toolbar>(R.id.scan_infol_toolbar)).throttleUnit())
    }

    private fun initLayout() {
        setContentView(R.layout.activity_voucher_input_help)

        initToolbar()

        // Adds a bounce effect when the scroll view is dragged past its top or bottom; the
        // decorator is not stored, because constructing it is enough to attach the effect.
        VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(findViewById<ScrollView>(R.id.activity_voucher_input_help_container)))
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.scan_infol_toolbar))

        supportActionBar?.setupToolbarButton(R.drawable.abc_ic_clear_material)

        // An empty title keeps the action bar from showing a screen name next to the clear button.
        title = ""
    }

    /**
     * super is not called here, so the view model decides what back does; the real back navigation
     * happens in getBehaviourFactory.
     */
    override fun onBackPressed() {
        model.backPressed()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        // The lambda returns true only for GoBackOneScreen, where super.onBackPressed performs the
        // back navigation that onBackPressed above skips; every other event returns false.
        return ConnectivityBehaviourFactory(this, { event: ScreenEvent ->
            when (event) {
                is ScreenEvent.GoBackOneScreen -> {
                    super.onBackPressed()
                    true
                }
                else -> false
            }
        })
    }

    override fun createViewModel(): VoucherInputHelpViewModel {
        val typeOfSourceScreen = readBundle()

        // The factory lambda runs only when no VoucherInputHelpViewModel exists yet for this
        // activity, so after a configuration change the existing model keeps its original source
        // type.
        return ViewModelProviders.of(this, BaseViewModelFactory({
            VoucherInputHelpViewModel(application, typeOfSourceScreen)
        })).get(VoucherInputHelpViewModel::class.java)
    }

    /**
     * An intent without this extra is treated as source type 1.
     */
    private fun readBundle(): Int = intent.getIntExtra("OpenVoucherConfirmationCodeInputScreen.TYPE_OF_OPEN", 1)

}
