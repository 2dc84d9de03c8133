/*
 * Runs a screen where the user types a voucher code by hand. Toolbar back clicks, text edits,
 * focus changes, continue-button clicks and info-text clicks are passed to the view model, whose
 * enabled state and error message are drawn back onto the button and input field. On each resume a
 * global layout listener spots the soft keyboard by comparing the root view height with the parent
 * layout height. When the keyboard is up, the continue button becomes an edge-to-edge cornerless
 * bar; when it goes down, its margins come back. Back presses go to the view model, and only a
 * GoBackOneScreen event from the behaviour factory runs the platform back action.
 */
package com.norvino.smartboxbeneficiary.views.vouchermanualinput.activities

import android.graphics.Rect
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.norvino.smartboxbeneficiary.BuildConfig
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.hideKeyboard
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.vouchermanualinput.viewmodels.VoucherManualInputViewModel
import kotlinx.android.synthetic.main.activity_voucher_manual_input.*

class VoucherManualInputActivity : BaseNorvinoBehaviourActivity<VoucherManualInputViewModel>() {

  companion object {
    private const val TAG = "VoucherManualActivity"
  }

  // Null until the first measured layout pass, so that pass always applies one of the two button
  // layouts.
  private var keyboardUp: Boolean? = null
  private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initLayout()
    initObservables()
  }

  // region Layout
  private fun initLayout() {
    setContentView(R.layout.activity_voucher_manual_input)
    initToolbar()
    scan_manual_title.text = getString(R.string.register_box_manual_hint).replacePlaceholders()
  }

  private fun initToolbar() {
    setSupportActionBar(scan_manual_toolbar)
    supportActionBar?.setupToolbarButton(R.drawable.ic_i_chevron_left_primary_color)
    title = ""
  }

  // endregion

  private fun initObservables() {
    // skipInitialValue stops the current text and focus from being emitted on subscribe, so only
    // real user changes reach the model.
    model.bindClicks(
      RxToolbar.navigationClicks(scan_manual_toolbar).throttleUnit(),
      RxTextView.afterTextChangeEvents(voucher_manual_input).skipInitialValue(),
      RxView.focusChanges(voucher_manual_input).skipInitialValue(),
      manual_input_button.clicksThrottle().map {
        manual_input_button.hideKeyboard()
      },
      scan_manual_info_text.clicksThrottle()
    )

    // The LiveData value may be null, and null leaves the button disabled.
    model.getContinueButtonEnabled().observe(this, Observer { manual_input_button.isEnabled = it == true })

    // A null message clears the field error; otherwise the string resource is resolved and its
    // placeholders are filled.
    model.getErrorMessage().observe(this, Observer { errorMessage ->
      input_layout_username.error = errorMessage?.let { getString(it).replacePlaceholders() }
    })

    // Keeps the status LiveData observed; nothing to do on changes here
    model.getStatusChanged().observe(this, Observer<Box?> { })
  }

  override fun onResume() {
    super.onResume()

    model.clearTempBox()

    val layout = scan_manual_parent_layout
    // The listener of an earlier resume is removed first.
    layoutListener?.let { layout.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
      // Passes that run before the layout has a size are ignored.
      if (layout.measuredWidth > 0 && layout.measuredHeight > 0) {
        // In the qa build type, no keyboard adjustment is ever made.
        if (BuildConfig.BUILD_TYPE == "qa") return@OnGlobalLayoutListener
        val r = Rect()
        scan_manual_parent_layout.getWindowVisibleDisplayFrame(r)
        val params = manual_input_button.layoutParams as ViewGroup.MarginLayoutParams
        val screenHeight = scan_manual_parent_layout.rootView.height
        // For example, a 1920 px root and a 1100 px parent give 820, which is then checked against
        // the soft_keyboard_height dimension.
        val keypadHeight = screenHeight - scan_manual_parent_layout.height

        // Uses a strict comparison, so a gap equal to the threshold counts as keyboard down.
        val isKeyboardUp = keypadHeight > layout.resources.getDimension(R.dimen.soft_keyboard_height).toInt()
        // Setting the layout params lays the screen out again, so they are set only when the
        // keyboard comes up or goes down, not on every layout pass.
        if (isKeyboardUp == keyboardUp) return@OnGlobalLayoutListener
        keyboardUp = isKeyboardUp
        if (isKeyboardUp) onKeyboardUp(params)
        else onKeyboardDown(params)
      }
    }.also { layout.viewTreeObserver.addOnGlobalLayoutListener(it) }
  }

  // Margins are cleared and the layout params are reassigned, which makes the button relayout
  // flush against the keyboard.
  internal fun onKeyboardUp(params: ViewGroup.MarginLayoutParams) {
    params.marginStart = 0
    params.marginEnd = 0
    params.bottomMargin = 0
    manual_input_button.layoutParams = params
    manual_input_button.setBackgroundResource(R.drawable.button_primary_cornerless_background_selector)
  }

  internal fun onKeyboardDown(params: ViewGroup.MarginLayoutParams) {
    // The same default margin is restored on the start, end and bottom sides, matching the rounded
    // background.
    val margin = resources.getDimensionPixelSize(R.dimen.default_margin)
    params.marginStart = margin
    params.marginEnd = margin
    params.bottomMargin = margin
    manual_input_button.layoutParams = params
    manual_input_button.setBackgroundResource(R.drawable.button_primary_background_selector)
  }

  // region Utils
  override fun yesButtonListener() {
    // The callback comes from the base activity and is only passed on to the model.
    model.yesButtonClicked()
  }

  override fun onBackPressed() {
    // super is not called here, so the screen closes only when the model emits GoBackOneScreen.
    model.backPressed()
  }

  // Handles only GoBackOneScreen by running the platform back, and returns false for any other
  // event.
  override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this) { event ->
    when (event) {
      is ScreenEvent.GoBackOneScreen -> {
        super.onBackPressed()
        true
      }
      else -> false
    }
  }

  // ViewModelProviders scopes the model to this activity, so the same instance survives
  // configuration changes.
  override fun createViewModel(): VoucherManualInputViewModel =
    ViewModelProviders.of(this).get(VoucherManualInputViewModel::class.java)
  // endregion
}
