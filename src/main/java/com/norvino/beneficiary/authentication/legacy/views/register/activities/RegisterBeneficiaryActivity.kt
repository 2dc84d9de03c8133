/*
 * A registration screen that lays out the form, builds a terms text with tappable links, feeds
 * clicks, text edits and focus changes into RegisterBeneficiaryViewModel and reacts to the
 * LiveData it exposes. Form validity and per-field state arrive together through CombineLatest and
 * drive both button enabling and the field error messages. The activity finishes itself on a close
 * event or on a logged-in status paired with 3. Back presses go to the view model, and the back
 * handler calls the platform back behaviour only for NavigationAction.Back.
 */
package com.norvino.beneficiary.authentication.legacy.views.register.activities

import android.os.Bundle
import android.text.util.Linkify
import androidx.lifecycle.ViewModelProviders
import backpress.BackPressHandler
import backpress.BackPressHandlerImpl
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.norvino.beneficiary.authentication.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.setEnabledState
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.LoginState
import com.norvino.beneficiary.data.vouchers.legacy.utils.Utils
import factories.BaseViewModelFactory
import html.HtmlUtils
import kotlinx.android.synthetic.main.activity_register_beneficiary.*
import links.SessionUrls
import livedata.CombineLatest
import movement.ClickableMovementMethod
import navigation.NavigationAction
import org.koin.android.ext.android.inject
import resources.R
import services.AddressService
import session.SessionRepository
import text.TextFormatter
import viewmodels.RegisterBeneficiaryViewModel
import java.util.regex.Pattern

class RegisterBeneficiaryActivity : BaseNorvinoBehaviourActivity<RegisterBeneficiaryViewModel>() {

    /**
     * Both are injected through Koin on first access; store only feeds the two notice texts.
     */
    private val store: SessionRepository by inject()
    private val navigator: AddressService by inject()

    /**
     * Lazy, so the store is first read when setupTermsText builds termsText.
     */
    private val legalNoticeText: String by lazy { SessionUrls.legalNoticeText(store) }
    private val privacyNoticeText: String by lazy { SessionUrls.privacyNoticeText(store) }

    /**
     * The legal and privacy notice strings fill the placeholders of the terms resource.
     */
    private val termsText: String by lazy {
        getString(R.string.login_terms_and_conditions_label, legalNoticeText, privacyNoticeText)
    }

    private fun updateButtonsEnabled(
        isTermsAccepted: Boolean?,
        isPrivacyAccepted: Boolean?,
        isLegalAccepted: Boolean?,
        isFormValid: Boolean?

    ) {
        // Null counts as not accepted, so with every flag true but isFormValid null both buttons
        // stay disabled.
        val isEnabled = isTermsAccepted == true &&
                isPrivacyAccepted == true &&
                isLegalAccepted == true &&
                isFormValid == true

        // Both create-account buttons always share one enabled state.
        register_beneficiary_create_account_button_newsletter.setEnabledState(isEnabled)
        register_beneficiary_create_account_button.setEnabledState(isEnabled)
    }

    private fun updateInputValidation(
        isEmailValid: Boolean?,
        isConfirmEmailValid: Boolean?,
        isPasswordValid: Boolean?
    ) {
        // A false flag shows the message; true or null clears any shown error.
        register_beneficiary_email_address_input_layout.setLayoutError(
            isEmailValid == false, R.string.validation_enter_valid_email
        )

        register_beneficiary_confirm_email_address_input_layout.setLayoutError(
            isConfirmEmailValid == false, R.string.validation_emails_should_be_equal
        )

        register_beneficiary_password_input_layout.setLayoutError(
            isPasswordValid == false, R.string.validation_enter_valid_pass
        )
    }

    // Shows the message while isEnable is set, otherwise clears a shown error.
    private fun TextInputLayout.setLayoutError(
        isEnable: Boolean,
        messageId: Int
    ) {
        val message = getString(messageId)
        // If no error is shown and isEnable is set, the message is assigned.
        if (isEnable && error.isNullOrEmpty()) {
            error = getString(messageId)
        } else if (isEnable && (!error.isNullOrEmpty() && error != message)) {
            error = null
            error = message
        } else if (!isEnable && !error.isNullOrEmpty()) {
            // A shown error is cleared by assigning an empty string.
            error = ""
        }
    }

    private fun setupTermsText() {
        register_beneficiary_terms_and_conditions.apply {
            // The formatted terms string is parsed as HTML, and ClickableMovementMethod lets the
            // link spans react to taps.
            text = HtmlUtils.fromHtml(TextFormatter.format(termsText))
            movementMethod = ClickableMovementMethod.getInstance()
        }

        // The same formatted text is compiled as a regex, and Linkify turns its matches into links
        // under the "terms" scheme before Utils.styleLinks styles them.
        Pattern.compile(TextFormatter.format(termsText))
            .also { textPattern ->
                Linkify.addLinks(
                    register_beneficiary_terms_and_conditions,
                    textPattern,
                    "terms"
                )
            }
        Utils.styleLinks(register_beneficiary_terms_and_conditions)
    }

    private fun setupToolbar() {
        // The layout is set here, so this must run before setupTermsText and bindObservables touch
        // any synthetic view.
        setContentView(R.layout.activity_register_beneficiary)
        setSupportActionBar(register_beneficiary_toolbar)
        val actionBar = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * first is the form validity and second the form state. A null state disables the buttons and
     * clears every field error, because updateInputValidation only shows a message for an explicit
     * false.
     */
    private fun onFormStateChanged(m: Pair<Boolean?, RegisterBeneficiaryViewModel.State.FormState?>) {
        updateButtonsEnabled(
            m.second?.isTermsAccepted,
            m.second?.isPrivacyAccepted,
            m.second?.isLegalAccepted,
            m.first
        )

        updateInputValidation(
            m.second?.isEmailValid,
            m.second?.isConfirmEmailValid,
            m.second?.isPasswordValid
        )
    }

    private fun onLoginStateChanged(m: Pair<LoginState.LoginStatus, Int>) {
        // Only the pair LOGGED_IN and 3 finishes the screen; every other pair is ignored.
        if (m.first == LoginState.LoginStatus.LOGGED_IN &&
            m.second == 3
        ) {
            finish()
        }
    }

    /**
     * The screen is finished first, then the injected AddressService is reset.
     */
    private fun onCloseRequested(v: Unit) {
        finish()
        navigator.reset()
    }

    private fun getOpenType () : Int  {
        // The open type is 1 when the intent carries no such extra.
        val typeOfOpen = intent.getIntExtra(
            "OpenRegisterBeneficiaryCommand.TYPE_OF_OPEN",
            1
        )

        return typeOfOpen
    }

    private fun bindObservables() {
        // skipInitialValue drops the value that RxBinding emits on subscription, so the view model
        // only sees edits and focus changes made after binding.
        viewModel.bindInputs(
            newsletterClicksObservable = register_beneficiary_create_account_button_newsletter.clicks(),
            createAccountClicksObservable = register_beneficiary_create_account_button.clicks(),
            closeClicksObservable = register_beneficiary_toolbar_close_button.clicks(),

            emailValueObservable = register_beneficiary_email_address_edit_text.textChanges()
                .skipInitialValue(),
            emailFocusObservable = register_beneficiary_email_address_edit_text.focusChanges()
                .skipInitialValue(),

            confirmEmailValueObservable =
            register_beneficiary_confirm_email_address_edit_text.textChanges()
                .skipInitialValue(),
            confirmEmailFocusObservable =
            register_beneficiary_confirm_email_address_edit_text.focusChanges()
                .skipInitialValue(),

            passwordValueObservable = register_beneficiary_password_edit_text.textChanges()
                .skipInitialValue(),
            passwordFocusObservable = register_beneficiary_password_edit_text.focusChanges()
                .skipInitialValue()
        )

        // The form validity and form state are paired by CombineLatest, so either update re-runs
        // onFormStateChanged.
        CombineLatest.of(
            viewModel.formValid(),
            viewModel.formState()
        ).observe(this, ::onFormStateChanged)

        // Registration events are observed but not handled here.
        viewModel.registrationEvent().observe(this, ::onNoOp)
        viewModel.loginState().observe(this, ::onLoginStateChanged)
        viewModel.closeEvent().observe(this, ::onCloseRequested)
    }

    private fun onNoOp(v: Unit) { }

    override fun createViewModel(): RegisterBeneficiaryViewModel {
        // The open type is read before the factory is built. The lambda only runs when no view
        // model is stored yet, so a recreated activity gets the existing instance with its first
        // open type.
        val openType = getOpenType()
        return ViewModelProviders.of(this, BaseViewModelFactory {
            RegisterBeneficiaryViewModel(application, openType)
        }).get(RegisterBeneficiaryViewModel::class.java)
    }

    override fun onCancel() {
        viewModel.onCancel()
    }

    /**
     * Returns true after the default back handling only for NavigationAction.Back, and false for
     * any other action.
     */
    override fun createBackPressHandler(): BackPressHandler = BackPressHandlerImpl(this) {
        when (it) {
            is NavigationAction.Back -> {
                super.onBackPressed()
                true
            }
            else -> false
        }
    }

    override fun onBackPressed() {
        // Back presses go to the view model instead of running the default behaviour.
        viewModel.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Toolbar setup sets the content view, so it must come before the terms text and the
        // bindings.
        super.onCreate(savedInstanceState)
        setupToolbar()
        setupTermsText()
        bindObservables()
    }


}
