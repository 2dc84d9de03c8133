/*
 * Runs a screen where the user types a code and submits it with a button. Toolbar clicks
 * (throttled), text and focus changes of the input (without their initial values, so only user
 * changes count), button clicks and info-text clicks go to the view model as Rx streams. Three
 * LiveData values come back to enable the button, show an input error and deliver a registered
 * box. Back presses go to the view model, and the framework back step runs only when the event
 * handler receives UiEvent.BackPressed.
 */
package com.norvino.beneficiary.vouchers.legacy.views.vouchermanualinput.activities

import actionbarutils.setBackNavigationIcon
import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar.navigationClicks
import com.jakewharton.rxbinding2.view.RxView.focusChanges
import com.jakewharton.rxbinding2.widget.RxTextView.afterTextChangeEvents
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.hideKeyboard
import com.norvino.beneficiary.common_ui.utils.setKeyboardVisibilityListener
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import eventhandling.BackPressHandler
import eventhandling.DefaultBackPressHandler
import manualinput.VoucherManualInputViewModel
import resources.R
import rxutils.throttleClicks
import textutils.toDisplayText
import uievents.UiEvent

@SuppressLint("CheckResult")
internal class VoucherManualInputActivity :
    BaseNorvinoBehaviourActivity<VoucherManualInputViewModel>() {

    /* ---------- lifecycle ---------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before bindInputStreams, because every findViewById there needs the content
        // view to be set first.
        setupContent() // draw XML
        bindInputStreams() // subscribe to VM
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the view model hears each return to the foreground and not only
        // the first start.
        viewModel().onViewResumed() // VM hook
        setupKeyboardListener() // soft-keyboard adjustments
    }

    /* ---------- back press / navigation ---------- */

    override fun onBackPressed() = viewModel().onBackPressed()

    /**
     * No factory is passed, so the view model is built without arguments, and the same instance is
     * returned after a configuration change recreates the activity.
     */
    override fun createViewModel(): VoucherManualInputViewModel =
        ViewModelProviders.of(this).get(VoucherManualInputViewModel::class.java)

    override fun reload() {
        viewModel().reload()
    }

    /**
     * Returns true for a handled BackPressed; any other event returns false and is left unhandled
     * here.
     */
    override fun createEventHandler(): BackPressHandler = DefaultBackPressHandler(this) { ev ->
        when (ev) {
            is UiEvent.BackPressed -> {
                invokeSuperBackPressed(); true
            }

            else -> false
        }
    }

    /**
     * Calls the inherited back behaviour directly, bypassing this class's onBackPressed override,
     * which would send the press to the view model again.
     */
    private fun invokeSuperBackPressed() = super.onBackPressed()

    /* ---------- XML / view helpers ---------- */

    private fun setupContent() {
        setContentView(R.layout.activity_voucher_manual_input)

        setupToolbar()

        // The heading lives in this view, because setupToolbar clears the action bar title.
        findViewById<TextView>(R.id.scan_manual_title).text =
            getString(R.string.register_box_manual_hint).toDisplayText()
    }

    /**
     * Takes the click's Unit so it fits map on the click stream; each click hides the keyboard,
     * and the stream then emits the Unit this returns.
     */
    private fun hideKeyboardOnButtonClick(unit: Unit) {
        findViewById<Button>(R.id.manual_input_button).hideKeyboard()
    }

    /* ---------- view bindings ---------- */

    private fun bindInputStreams() {
        /* inputs -> VM ------------------------------------------------------- */
        viewModel().bindInputs(
            navigationClicks = navigationClicks(findViewById<Toolbar>(R.id.scan_manual_toolbar))
                .throttleClicks(),

            manualInput = afterTextChangeEvents(findViewById<EditText>(R.id.voucher_manual_input))
                .skipInitialValue(),

            manualInputFocused = focusChanges(findViewById<EditText>(R.id.voucher_manual_input))
                .skipInitialValue(),

            manualButtonClicks = findViewById<Button>(R.id.manual_input_button).clicks()
                .map { hideKeyboardOnButtonClick(it) },

            infoClicks = findViewById<TextView>(R.id.scan_manual_info_text).clicks()
        )

        /* VM -> view --------------------------------------------------------- */
        viewModel().manualInputButtonEnabled()
            .observe(this) { enabled -> setManualInputButtonEnabled(enabled) }

        viewModel().usernameErrorMessage()
            .observe(this) { usernameError -> showUsernameError(usernameError) }

        viewModel().registeredBox()
            .observe(this) { box -> handleBox(box) }
    }

    private fun setManualInputButtonEnabled(isEnabled: Boolean) {
        findViewById<Button>(R.id.manual_input_button).isEnabled = isEnabled
    }

    /**
     * A null resource id clears the error; a non-null id is resolved to text and shown on the
     * input layout.
     */
    private fun showUsernameError(usernameValidation: Int?) {
        findViewById<TextInputLayout>(R.id.input_layout_username)
            .error = usernameValidation?.let { getString(it).toDisplayText() }
    }

    private fun handleBox(box: Box) {
    }

    private fun setupToolbar() {
        // The toolbar must be the action bar before the next line can set the back icon; without
        // it, the ?. call skips the icon.
        setSupportActionBar(findViewById(R.id.scan_manual_toolbar))
        supportActionBar?.setBackNavigationIcon(R.drawable.ic_arrow_left_primary_color)
        title = ""
    }

    /**
     * Attached again on each resume; each callback compares heights and picks one of the two
     * button layouts.
     */
    private fun setupKeyboardListener() {
        findViewById<RelativeLayout>(R.id.scan_manual_parent_layout).setKeyboardVisibilityListener { layout ->
            // Skipped on qa builds
            if ("release" != "qa") {
                val rect = Rect()
                findViewById<RelativeLayout>(R.id.scan_manual_parent_layout).getWindowVisibleDisplayFrame(rect)
                // Assumes the button has MarginLayoutParams; either apply method changes this
                // object and assigns it back so the new margins take effect.
                val params = findViewById<Button>(R.id.manual_input_button).layoutParams as ViewGroup.MarginLayoutParams
                // Keyboard is considered shown when the root view exceeds the layout by more than its height
                if (findViewById<RelativeLayout>(R.id.scan_manual_parent_layout).rootView.height -
                    findViewById<RelativeLayout>(R.id.scan_manual_parent_layout).height >
                    layout.resources.getDimension(R.dimen.soft_keyboard_height).toInt()
                ) {
                    // Example: a root height of 2000 px and a layout height of 1200 px leave 800
                    // px; if soft_keyboard_height is below that, the keyboard counts as shown.
                    applyCornerlessButtonLayout(params)
                } else {
                    applyDefaultButtonLayout(params)
                }
            }
        }
    }

    /**
     * Restores the resting look: default_margin on start, end and bottom, with the rounded
     * background.
     */
    private fun applyDefaultButtonLayout(params: ViewGroup.MarginLayoutParams) {
        val defaultMargin = resources.getDimensionPixelSize(R.dimen.default_margin)
        params.marginStart = defaultMargin
        params.marginEnd = defaultMargin
        params.bottomMargin = defaultMargin
        findViewById<Button>(R.id.manual_input_button)
            .also { it.layoutParams = params }
            .also { it.setBackgroundResource(R.drawable.button_primary_background_selector) }
    }

    /**
     * Without margins the button has no inset at the sides or bottom, so it is given the
     * cornerless background.
     */
    private fun applyCornerlessButtonLayout(params: ViewGroup.MarginLayoutParams) {
        params.marginStart = 0
        params.marginEnd = 0
        params.bottomMargin = 0
        findViewById<Button>(R.id.manual_input_button)
            .also { it.layoutParams = params }
            .also {
                it.setBackgroundResource(
                    R.drawable.button_primary_cornerless_background_selector,
                )
            }
    }

    companion object
}
