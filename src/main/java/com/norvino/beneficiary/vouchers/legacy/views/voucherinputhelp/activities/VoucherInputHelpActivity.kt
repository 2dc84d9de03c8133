/*
 * Shows a help screen of three image-and-caption pairs and picks the manual or the auto set from a
 * mode value that the view model emits. The opening type is read from the launching intent as an
 * Int that defaults to 1, and it is handed to the view model through a factory. The system back
 * key and the toolbar close item both call viewModel.onBackClick(). The back-press handler then
 * receives UiEvent.Back and runs the superclass back behaviour. The layout must be set before the
 * help-steps observer runs, because the observer looks up its views by id.
 */
package com.norvino.beneficiary.vouchers.legacy.views.voucherinputhelp.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import backpress.BackPressHandler
import backpress.DefaultBackPressHandler
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import events.UiEvent
import inputhelp.VoucherInputHelpViewModel
import resources.R
import textformat.TextFormatter
import viewmodel.BaseViewModelFactory

class VoucherInputHelpActivity : BaseNorvinoBehaviourActivity<VoucherInputHelpViewModel>() {

    /**
     * Returns true only for UiEvent.Back, after running the superclass back behaviour; any other
     * event returns false.
     */
    override fun createBackPressHandler(): BackPressHandler = DefaultBackPressHandler(this) { uiEvent ->
        var handled = false
        when (uiEvent) {
            is UiEvent.Back -> {
                // The qualified super call skips this class's onBackPressed override, which would
                // call onBackClick again and start the same round trip a second time.
                super@VoucherInputHelpActivity.onBackPressed()
                handled = true
            }
        }
        return@DefaultBackPressHandler handled
    }

    override fun onBackPressed() {
        // Back is not handled here directly: the view model decides, and any UiEvent.Back it sends
        // comes back through the handler above.
        viewModel.onBackClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews must come first, because observeHelpSteps calls findViewById on views that
        // exist only after setContentView.
        initViews()
        observeHelpSteps()
    }

    override fun createViewModel(): VoucherInputHelpViewModel {
        // The extra is read once into a local, and the factory lambda captures that Int.
        val openType = openTypeExtra
        val viewModelFactory = BaseViewModelFactory {
            VoucherInputHelpViewModel(application, openType)
        }
        // When the provider already holds a VoucherInputHelpViewModel, for example after a
        // rotation, that instance is returned and the factory does not run, so the openType from
        // the first creation stays in use.
        return ViewModelProviders.of(this, viewModelFactory).get(VoucherInputHelpViewModel::class.java)
    }

    /**
     * When the extra is absent, the value is 1.
     */
    private val openTypeExtra: Int
        get() = intent.getIntExtra("OpenVoucherConfirmationCodeInputScreen.TYPE_OF_OPEN", 1)

    private fun initViews() {
        setContentView(R.layout.activity_voucher_input_help)
        setupToolbar()
        hz.h_2(iz.c_2(findViewById<ScrollView>(R.id.activity_voucher_input_help_container)))
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.scan_infol_toolbar)
        setSupportActionBar(toolbar)
        // Clears the action bar title, so the screen's heading comes only from scan_info_title_2.
        title = ""
    }

    private fun observeHelpSteps() {
        // Runs on every emission: the heading is rewritten each time, even for a null mode, which
        // leaves the images and captions as they were.
        viewModel.helpSteps().observe(this) { mode ->
            val titleView: TextView = findViewById(R.id.scan_info_title_2)
            titleView.text = TextFormatter.format(getString(R.string.register_box_hint_e_box))
            if (mode != null) {
                when (mode) {
                    // Mode 1 shows help images 1–3 with the manual captions, each passed through
                    // TextFormatter.
                    1 -> {
                        findViewById<ImageView>(R.id.scan_info_img_1).setImageResource(R.drawable.ic_scan_help_1)
                        findViewById<TextView>(R.id.scan_info_sub_title_1).text = TextFormatter.format(getString(R.string.register_box_hint_info_physical_manual))
                        findViewById<ImageView>(R.id.scan_info_img_2).setImageResource(R.drawable.ic_scan_help_2)
                        findViewById<TextView>(R.id.scan_info_sub_title_2).text = TextFormatter.format(getString(R.string.register_box_hint_info_e_box_manual))
                        findViewById<ImageView>(R.id.scan_info_img_3).setImageResource(R.drawable.ic_scan_help_3)
                        findViewById<TextView>(R.id.scan_info_sub_title_3).text = TextFormatter.format(getString(R.string.register_box_hint_info_gift_card_manual))
                    }
                    else -> {
                        // Any other non-null mode, such as 0 or 2, shows images 4–6 with the auto
                        // captions, which are set as plain strings without TextFormatter.
                        findViewById<ImageView>(R.id.scan_info_img_1).setImageResource(R.drawable.ic_scan_help_4)
                        findViewById<TextView>(R.id.scan_info_sub_title_1).text = getString(R.string.register_box_hint_info_physical_auto)
                        findViewById<ImageView>(R.id.scan_info_img_2).setImageResource(R.drawable.ic_scan_help_5)
                        findViewById<TextView>(R.id.scan_info_sub_title_2).text = getString(R.string.register_box_hint_info_e_box_auto)
                        findViewById<ImageView>(R.id.scan_info_img_3).setImageResource(R.drawable.ic_scan_help_6)
                        findViewById<TextView>(R.id.scan_info_sub_title_3).text = getString(R.string.register_box_hint_info_gift_card_auto)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.close_menu, menu)
        // Returning true makes close_menu visible in the toolbar.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            if (item.itemId == R.id.action_close) {
                // The close item takes the same view-model path as the back key, so both exits end
                // in the back-press handler.
                viewModel.onBackClick()
                true
            } else
                super.onOptionsItemSelected(item)
}
