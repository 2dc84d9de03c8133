/*
 * Builds the account registration screen. It sends toolbar, button, text, focus and toggle events
 * to RegisterBeneficiaryViewModel, and shows the model's LiveData as the button's enabled state
 * and as error messages on each field. A listener is attached in onResume and removed in onPause;
 * between those calls it restyles the create-account button whenever the soft keyboard seems to be
 * open or closed. Back presses go to the model, and only a GoBackOneScreen event from the
 * behaviour factory performs the real back navigation.
 */
package com.norvino.smartboxbeneficiary.views.registerbeneficiary.activities

import android.graphics.Rect
import android.os.Bundle
import android.text.util.Linkify
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.norvino.smartboxbeneficiary.BuildConfig
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.privacyPolicyLink
import com.norvino.smartboxbeneficiary.extensions.termsAndConditionsLink
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.hideKeyboard
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.registerbeneficiary.viewmodels.RegisterBeneficiaryViewModel
import kotlinx.android.synthetic.main.activity_register_beneficiary.*
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import java.util.regex.Pattern

class RegisterBeneficiaryActivity : BaseNorvinoBehaviourActivity<RegisterBeneficiaryViewModel>() {

    /**
     * initLayout must run first, because initClickListeners and initContent use views that exist
     * only after setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initClickListeners()
        initContent()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_register_beneficiary)
        initToolbar()
    }

    private fun initToolbar() {
        setSupportActionBar(new_account_toolbar)
        supportActionBar?.setupToolbarButton(R.drawable.abc_ic_clear_material)
        title = ""
    }

    private fun initClickListeners() {
        // Each text and focus stream skips its initial value, so the model sees only changes made
        // by the user. checkedChanges is not skipped, so the toggle's current state arrives at
        // once. Each throttled create click hides the keyboard before it reaches the model. The
        // arguments are positional and must match the order bindClicks expects.
        model.bindClicks(
            RxToolbar.navigationClicks(new_account_toolbar).throttleUnit(),
            create_account_button.clicksThrottle().map { create_account_button.hideKeyboard() },
            RxTextView.textChanges(input_email).skipInitialValue(),
            RxView.focusChanges(input_email).skipInitialValue(),
            RxTextView.textChanges(input_confirm_email).skipInitialValue(),
            RxView.focusChanges(input_confirm_email).skipInitialValue(),
            RxTextView.textChanges(input_password_account).skipInitialValue(),
            RxView.focusChanges(input_password_account).skipInitialValue(),
            RxCompoundButton.checkedChanges(new_account_toggle)
        )

        // Null values are ignored, so the button keeps its previous enabled state.
        model.accountCreatedEnabled.observe(this, Observer { enabled ->
            enabled?.let { create_account_button.isEnabled = it }
        })

        model.emailError.observe(this, Observer {
            it?.let {
                // True shows the validation message; false sets an empty string instead of null.
                input_layout_email.error = if (it) getString(R.string.validation_enter_valid_email)
                else ""
            }
        })

        model.confirmationError.observe(this, Observer {
            it?.let { input_layout_confirm_email.error = if (it) getString(R.string.validation_emails_should_be_equal) else "" }
        })

        model.passwordError.observe(this, Observer {
            it?.let { input_layout_password_account.error = if (it) getString(R.string.validation_enter_valid_pass) else "" }
        })

        // This empty observer keeps statusBoxLive observed while the screen is started; its values
        // are not used here.
        model.statusBoxLive.observe(this, Observer { })

    }

    /**
     * Both links are read from remote configuration on their first use, which is when initContent
     * first reads termsText.
     */
    private val termsLink by lazy { FirebaseRemoteConfiguration.termsAndConditionsLink }
    private val privacyLink by lazy { FirebaseRemoteConfiguration.privacyPolicyLink }
    /**
     * Formats the label string with the terms link and the privacy link as its two arguments.
     */
    private val termsText by lazy {
        getString(
            R.string.login_terms_and_conditions_label,
            termsLink,
            privacyLink
        )
    }

    private fun initContent() {
        create_account_toggle_text.text = getString(R.string.new_account_allow_newsletter).replacePlaceholders()
        create_account_terms_and_conditions.text = termsText.replacePlaceholders().toSpanned()
        create_account_terms_and_conditions.movementMethod = BetterLinkMovementMethod.getInstance()
        // The pattern is compiled from the whole replaced text, so Linkify looks for that full
        // string, used as a regex, inside the view's text and links it with the "terms" scheme.
        Linkify.addLinks(
            create_account_terms_and_conditions,
            Pattern.compile(termsText.replacePlaceholders()),
            "terms"
        )
        // Runs after links are added, so it acts on the spans that Linkify and toSpanned created.
        Utils.stripUnderlines(create_account_terms_and_conditions)

    }


    /**
     * Kept so that onPause removes the exact instance that onResume added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onResume() {
        super.onResume()
        val listener = object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mainLayout.let {
                    // Layout passes that run before the view has been measured are skipped, so no
                    // zero heights are compared.
                    if (it.measuredWidth > 0 && it.measuredHeight > 0) {
                        // In qa builds the button keeps its XML layout and background.
                        if (BuildConfig.BUILD_TYPE != "qa") {
                            val r = Rect()
                            mainLayout.getWindowVisibleDisplayFrame(r)
                            // Casting assumes the button's parent is a RelativeLayout. The params
                            // are changed in place and then assigned back.
                            val params = create_account_button.layoutParams as RelativeLayout.LayoutParams
                            // A height gap above the soft keyboard threshold means the keyboard is shown
                            val keyboardHeight: Int =
                                mainLayout.rootView.height - mainLayout.height
                            // For example, with a root height of 1920 px and a mainLayout height
                            // of 1100 px the gap is 820 px; if that is above the dimension
                            // threshold, onKeyboardUp runs.
                            if (keyboardHeight > resources.getDimension(R.dimen.soft_keyboard_height)
                                    .toInt()
                            ) {
                                onKeyboardUp(params)
                            } else {
                                onKeyboardDown(params)
                            }
                        }
                    }
                }

            }
        }
        layoutListener = listener
        // The listener fires on every layout pass, so the button style is checked again each time.
        mainLayout.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onPause() {
        super.onPause()
        // Removing the listener here stops extra listeners from piling up on each resume.
        layoutListener?.let { mainLayout.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        layoutListener = null
    }

    /**
     * With the keyboard up, the button spans the full width flush to the bottom edge and uses a
     * cornerless background.
     */
    private fun onKeyboardUp(params: RelativeLayout.LayoutParams) {
        params.leftMargin = 0
        params.rightMargin = 0
        params.bottomMargin = 0
        create_account_button.setBackgroundResource(R.drawable.button_primary_cornerless_background_selector)
        create_account_button.layoutParams = params
    }

    /**
     * Puts back the default margin on the start, end and bottom sides and the rounded background.
     */
    private fun onKeyboardDown(params: RelativeLayout.LayoutParams) {
        val dialogPadding = resources.getDimensionPixelSize(R.dimen.default_margin)
        params.setMarginStart(dialogPadding)
        params.setMarginEnd(dialogPadding)
        params.bottomMargin = dialogPadding
        create_account_button.setBackgroundResource(R.drawable.button_primary_background_selector)
        create_account_button.layoutParams = params
    }

    companion object {
        /**
         * Key of the intent extra read by readBundle.
         */
        private const val TYPE_OF_OPEN = "OpenBoxDetailsBeforeCommand.TYPE_OF_OPEN"
    }

    override fun yesButtonListener() {
        model.yesButtonClicked()
    }

    /**
     * super is not called here; the model decides, and any real navigation happens through the
     * GoBackOneScreen branch in getBehaviourFactory.
     */
    override fun onBackPressed() {
        model.backPressed()
    }

    /**
     * For GoBackOneScreen this calls the platform back handling and returns true; it returns false
     * for every other event.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this) {
        when (it) {
            is ScreenEvent.GoBackOneScreen -> super.onBackPressed().run { true }
            else -> false
        }
    }

    /**
     * ViewModelProviders returns an existing instance after configuration changes, so the factory
     * lambda runs only when none exists yet. readBundle is still called each time.
     */
    override fun createViewModel(): RegisterBeneficiaryViewModel {
        val readBundle = readBundle()

        val model: RegisterBeneficiaryViewModel = ViewModelProviders.of(
            this,
            BaseViewModelFactory {
                RegisterBeneficiaryViewModel(
                    application,
                    readBundle
                )
            }
        ).get(RegisterBeneficiaryViewModel::class.java)

        return model
    }

    /**
     * Falls back to 1 when the intent has no such extra.
     */
    private fun readBundle(): Int =
        intent.getIntExtra(TYPE_OF_OPEN, 1)

}
