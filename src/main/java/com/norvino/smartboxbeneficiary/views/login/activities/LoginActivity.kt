/*
 * Login screen that sends toolbar, button and link clicks, plus email and password text and focus
 * changes, into LoginViewModel and renders what the model publishes: the button's enabled state,
 * field errors and actions. onCreate runs its steps in a set order: initLayout sets the content
 * view and builds the link strings, and initContent then reads them. On each resume a global
 * layout listener compares the root view's height with the layout's height to detect the soft
 * keyboard. It then restyles the login button as flush or inset. Back presses go to the view
 * model, and the behaviour factory turns a GoBackOneScreen event into the real back navigation.
 */
package com.norvino.smartboxbeneficiary.views.login.activities

import android.os.Bundle
import android.text.util.Linkify
import android.graphics.Rect
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.mindera.skeletoid.generic.KeyboardUtils
import com.norvino.smartboxbeneficiary.BuildConfig
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.login.actions.CloseAction
import com.norvino.smartboxbeneficiary.views.login.actions.LoginClickedAction
import com.norvino.smartboxbeneficiary.views.login.viewmodels.LoginViewModel

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_login.*

import me.saket.bettermovementmethod.BetterLinkMovementMethod

class LoginActivity : BaseNorvinoBehaviourActivity<LoginViewModel>() {

    companion object {
        const val TAG = "LoginActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initLayout must run first: the synthetic view references and the lateinit strings read
        // by the later steps exist only after it.
        initLayout()
        initClickListeners()
        initContent()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_login)
        setSupportActionBar(login_toolbar)
        supportActionBar?.let {
            it.setupToolbarCloseButton()
        }
        // An empty title keeps the toolbar free of the activity label, leaving only the close
        // button.
        title = ""

        // Both strings embed links from the model and are kept in fields for initContent.
        forgetPasswordText = getString(R.string.login_forgot_credential, model.forgetPasswordLink)
        termsText = getString(R.string.login_terms_and_conditions_label, model.termsLink, model.privacyLink)
    }

    private fun initClickListeners() {
        // skipInitialValue stops RxBinding from emitting the current empty text or focus as soon
        // as it subscribes, so no validation error shows before the user acts.
        model.bindClicks(
                RxToolbar.navigationClicks(login_toolbar).throttleUnit(),
                login_button.clicksThrottle(),
                login_forgot_text.clicksThrottle(),
                RxTextView.textChanges(login_input_email).skipInitialValue(),
                RxView.focusChanges(login_input_email).skipInitialValue(),
                RxTextView.textChanges(login_input_password_account).skipInitialValue(),
                RxView.focusChanges(login_input_password_account).skipInitialValue()
        )
        // Each observer follows the activity lifecycle and ignores null values.
        model.loginButtonEnabled
                .observe(this, Observer {
                    it?.let {
                        login_button.isEnabled = it
                    }
                })

        model.getEmailHasError()
                .observe(this, Observer {
                    it?.let {
                        if (it) {
                            login_input_layout_email.error = getString(R.string.validation_enter_valid_email)
                        } else {
                            login_input_layout_email.error = ""
                        }
                    }
                })

        model.getPasswordHasError()
                .observe(this, Observer {
                    it?.let {
                        if (it) {
                            login_input_layout_password_account.error = getString(R.string.validation_enter_valid_pass)
                        } else {
                            login_input_layout_password_account.error = ""
                        }
                    }
                })
        model.actions
                .observe(this, Observer {
                    it?.let {
                        // The when has no else branch, so any other Action type is ignored.
                        when (it) {
                            is CloseAction -> closeScreen()
                            is LoginClickedAction -> loginClicked()
                        }
                    }
                })
    }

    private fun loginClicked() {
        // The button stays disabled until loginButtonEnabled next emits true.
        login_button.isEnabled = false
        KeyboardUtils.hideKeyboard(this)
    }

    private fun closeScreen() {
        // This goes through the overridden onBackPressed, so the view model decides, rather than
        // the activity finishing directly.
        onBackPressed()
    }

    private fun initContent() {
        login_forgot_text.text = forgetPasswordText.toSpanned()
        // The whole string, compiled as a pattern, is the match, and the matched text becomes a
        // link whose URL is prefixed with "recover".
        Linkify.addLinks(
                login_forgot_text,
                Pattern.compile(forgetPasswordText),
                "recover"
        )

        Utils.stripUnderlines(login_forgot_text)

        login_terms_text.text = termsText.replacePlaceholders().toSpanned()
        // The movement method is set before addLinks. Because it is a LinkMovementMethod, Linkify
        // keeps it instead of installing its own.
        login_terms_text.movementMethod = BetterLinkMovementMethod.getInstance()

        Linkify.addLinks(
                login_terms_text,
                Pattern.compile(termsText),
                "terms"
        )

        Utils.stripUnderlines(login_terms_text)
    }

    /**
     * The listener is held so the next onResume can unregister it before adding a new one.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onResume() {
        super.onResume()
        val mainLayout = loginMainLayout
        // The listener stays registered so the button follows every keyboard show/hide; the one
        // of an earlier resume is removed first
        layoutListener?.let { mainLayout.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                // This skips layout passes that run before the view has been measured.
                if (mainLayout.measuredWidth > 0 && mainLayout.measuredHeight > 0) {
                    // In qa builds the button keeps its layout from the XML.
                    if (BuildConfig.BUILD_TYPE != "qa") {
                        val layout = Rect()
                        loginMainLayout.getWindowVisibleDisplayFrame(layout)

                        val loginButtonParams = login_button.layoutParams as RelativeLayout.LayoutParams
                        // The difference is the height taken from the window. For example, if the
                        // dimension resolves to 400 px, a 1920 px root over a 1100 px layout gives
                        // 820, which counts as keyboard up. With a 1800 px layout it gives 120,
                        // which counts as down. A difference equal to the threshold also counts as
                        // down.
                        if (loginMainLayout.rootView.height - loginMainLayout.height >
                                mainLayout.resources.getDimension(R.dimen.soft_keyboard_height).toInt()) {
                            onKeyboardUp(loginButtonParams)
                        } else {
                            onKeyboardDown(loginButtonParams)
                        }
                    }
                }
            }
        }.also { mainLayout.viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    /**
     * Zero margins and the cornerless background make the button span the full width right above
     * the keyboard. Assigning the params back applies the change.
     */
    internal fun onKeyboardUp(params: RelativeLayout.LayoutParams) {
        params.leftMargin = 0
        params.rightMargin = 0
        params.bottomMargin = 0
        login_button.setBackgroundResource(R.drawable.button_primary_cornerless_background_selector)
        login_button.layoutParams = params
    }

    /**
     * This restores the default_margin inset (in whole pixels) on the left, right and bottom,
     * together with the rounded background.
     */
    internal fun onKeyboardDown(params: RelativeLayout.LayoutParams) {
        val margin = resources.getDimensionPixelSize(R.dimen.default_margin)
        params.leftMargin = margin
        params.rightMargin = margin
        params.bottomMargin = margin
        login_button.setBackgroundResource(R.drawable.button_primary_background_selector)
        login_button.layoutParams = params
    }

    /**
     * Both fields are assigned in initLayout. Reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var forgetPasswordText: String
    private lateinit var termsText: String

    override fun yesButtonListener() {
        model.yesButtonPressed()
    }

    /**
     * super is not called here. The actual back navigation happens only when the behaviour factory
     * receives GoBackOneScreen.
     */
    override fun onBackPressed() {
        model.backPressed()
    }


    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        // The handler returns true only for GoBackOneScreen, after calling the superclass back
        // behaviour, and false for every other event.
        return ConnectivityBehaviourFactory(this, { screenEvent ->
            when(screenEvent) {
                is ScreenEvent.GoBackOneScreen -> {
                    super.onBackPressed()
                    true
                }
                else -> false
            }
        })
    }

    override fun createViewModel(): LoginViewModel {
        val typeOfSourceScreen = readBundle()

        // ViewModelProviders returns the instance already stored for this activity when one
        // exists, for example after rotation. The factory lambda, and so typeOfSourceScreen, only
        // matters on first creation.
        return ViewModelProviders.of(this, BaseViewModelFactory { LoginViewModel(application, typeOfSourceScreen) })
                .get(LoginViewModel::class.java)
    }

    private fun readBundle(): Int? {
        // -1 marks a missing extra and maps to null, so an extra that really holds -1 also reads
        // as null.
        val id = intent.getIntExtra("OpenLoginCommand.TYPE_OF_OPEN", -1)
        if (id == -1)
            return null
        return id
    }

}
