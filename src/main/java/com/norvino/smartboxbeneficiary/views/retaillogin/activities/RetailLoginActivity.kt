/*
 * Activity where a store ID is entered to log in to retail mode. onCreate sets the layout, binds
 * the input and button to RetailLoginViewModel, fills in the texts and observes the model's
 * LiveData. The typed ID is parsed as an Int and passed to checkStoreID. Non-numeric input, and a
 * failed login result, dispatch an error to the global store. A login success opens the retail
 * homepage. Each onResume installs a layout listener that restyles the button while the soft
 * keyboard is shown. Back presses go through the view model and come back as a GoBackOneScreen
 * event.
 */
package com.norvino.smartboxbeneficiary.views.retaillogin.activities

import android.graphics.Rect
import android.os.Bundle
import android.text.util.Linkify
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.widget.RxTextView
import com.mindera.skeletoid.generic.KeyboardUtils
import com.norvino.smartboxbeneficiary.BuildConfig
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.logRetailLoginAttempt
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.hideKeyboard
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.routing.routes.OpenRetailHomepageCommand
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.retaillogin.viewmodels.RetailLoginViewModel

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_retail_login.*

import me.saket.bettermovementmethod.BetterLinkMovementMethod

class RetailLoginActivity : BaseNorvinoBehaviourActivity<RetailLoginViewModel>() {

    /**
     * Holds the listener currently registered by onResume, so the next onResume can remove it
     * before adding a new one.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initLayout must run first: the synthetic view properties used by the later steps only
        // resolve after setContentView.
        initLayout()
        initClickListeners()
        initContent()
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_retail_login)
        setSupportActionBar(retail_login_toolbar)
        supportActionBar?.setupToolbarButton(R.drawable.abc_ic_clear_material)
        title = ""
    }

    private fun initClickListeners() {
        // Passes the text change stream and the throttled clicks to the view model, which decides
        // readiness and emits login button events.
        model.bindClicks(RxTextView.textChanges(retail_login_input_id), retail_login_button.clicksThrottle())
        retail_login_button.setOnClickListener {
            try {
                it.hideKeyboard()
                TrackingManager.logRetailLoginAttempt(retail_login_input_id.text.toString())
                // toInt throws NumberFormatException for empty text, for non-digits such as "12a",
                // and for values outside the Int range. In those cases the error message is shown
                // instead of calling checkStoreID.
                model.checkStoreID(retail_login_input_id.text.toString().toInt())
            } catch (e: NumberFormatException) {
                displayErrorMessage()
            }
        }
    }

    private fun initContent() {
        retail_login_title.text = getString(R.string.retail_assistant_auth_title).replacePlaceholders()
        retail_login_message.text = getString(R.string.retail_assistant_explanation_message).replacePlaceholders()

        // The terms and privacy links from the model fill the format arguments before placeholders
        // are replaced.
        val termsText = getString(R.string.login_terms_and_conditions_label, model.termsLink, model.privacyLink).replacePlaceholders()

        retail_login_terms_text.text = termsText.toSpanned()
        retail_login_terms_text.movementMethod = BetterLinkMovementMethod.getInstance()

        val pattern = Pattern.compile(termsText)
        Linkify.addLinks(retail_login_terms_text, pattern, "terms")

        // Runs after both the spanned text and Linkify have added their link spans.
        Utils.stripUnderlines(retail_login_terms_text)
    }

    private fun initObservables() {
        // Null values are ignored, so the button keeps its last enabled state until the model
        // reports a value.
        model.getIsReadyToProceed().observe(this, androidx.lifecycle.Observer {
            it?.let { isReadyToProceed ->
                retail_login_button.isEnabled = isReadyToProceed
            }
        })

        // Runs the same log, parse and check sequence as the click listener, hiding the keyboard
        // through KeyboardUtils on the activity.
        model.loginButtonLive.observe(this, androidx.lifecycle.Observer {
            try {
                KeyboardUtils.hideKeyboard(this)
                TrackingManager.logRetailLoginAttempt(retail_login_input_id.text.toString())
                model.checkStoreID(retail_login_input_id.text.toString().toInt())
            } catch (e: NumberFormatException) {
                displayErrorMessage()
            }
        })

        model.getIsLoginSuccessful().observe(this, androidx.lifecycle.Observer {
            // Both null and false lead to the error branch; only true navigates.
            if (it == true) {
                OpenRetailHomepageCommand(this).navigate()
            } else {
                displayErrorMessage()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val view = retail_login_mainlayout
                // Before the first layout pass the view measures zero, so nothing is restyled
                // until it has a size.
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    // takeIf yields null for the qa build type, so the apply block is skipped and
                    // the button styling never changes there.
                    view.takeIf { BuildConfig.BUILD_TYPE != "qa" }?.apply {
                        val r = Rect()

                        retail_login_mainlayout.getWindowVisibleDisplayFrame(r)

                        val loginBtnParams =
                            retail_login_button.layoutParams as RelativeLayout.LayoutParams

                        // A large gap between root and layout height means the soft keyboard is shown
                        val heightDiff =
                            retail_login_mainlayout.rootView.height -
                                retail_login_mainlayout.height

                        // For example, if the dimension resolves to 500px, a root of 1920px over a
                        // layout of 1200px gives 720, which is treated as keyboard up.
                        if (heightDiff > resources.getDimension(R.dimen.soft_keyboard_height).toInt()
                        ) {
                            onKeyboardUp(loginBtnParams)
                        } else {
                            onKeyboardDown(loginBtnParams)
                        }
                    }
                }
            }
        }
        // Removing the previous listener keeps exactly one registered, however many times the
        // activity resumes.
        layoutListener?.let { retail_login_mainlayout.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        layoutListener = listener
        retail_login_mainlayout.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * Keyboard up: the button loses all margins and gets the cornerless background. Reassigning
     * layoutParams makes the change take effect.
     */
    fun onKeyboardUp(loginBtnParams: RelativeLayout.LayoutParams) {
        loginBtnParams.marginStart = 0
        loginBtnParams.marginEnd = 0
        loginBtnParams.bottomMargin = 0
        retail_login_button.setBackgroundResource(R.drawable.button_primary_cornerless_background_selector)
        retail_login_button.layoutParams = loginBtnParams
    }

    /**
     * Keyboard down: restores default_margin on the start, end and bottom, and the regular button
     * background.
     */
    fun onKeyboardDown(loginBtnParams: RelativeLayout.LayoutParams) {
        val defaultMargin = resources.getDimensionPixelSize(R.dimen.default_margin)
        loginBtnParams.marginStart = defaultMargin
        loginBtnParams.marginEnd = defaultMargin
        loginBtnParams.bottomMargin = defaultMargin
        retail_login_button.setBackgroundResource(R.drawable.button_primary_background_selector)
        retail_login_button.layoutParams = loginBtnParams
    }

    /**
     * Dispatches an APP-type error with code FS001 and the auth title, then selects and focuses
     * the input so the ID can be retyped at once.
     */
    private fun displayErrorMessage() {
        val incorrectInputIDError = AppError(
            AppError.Type.APP,
            "FS001", R.string.error_title_auth, ""
        )
        mainStore.dispatch(GlobalActions.SetError(incorrectInputIDError))
        retail_login_input_id.selectAll()
        retail_login_input_id.requestFocus()
    }

    override fun newState(state: NorvinoState) {
        // Ignores store updates while the inherited rebooted flag is set.
        if (rebooted) return
        super.newState(state)
    }

    override fun onBackPressed() {
        // Back is routed through the view model, which emits GoBackOneScreen for the factory
        // below.
        model.backPressed()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this) { event ->
        when (event) {
            is ScreenEvent.GoBackOneScreen -> {
                // Calls super, not this.onBackPressed; the override would send the press back to
                // the model and loop.
                super.onBackPressed()
                true
            }
            else -> false
        }
    }

    /**
     * ViewModelProviders returns the same instance for this activity across configuration changes.
     */
    override fun createViewModel(): RetailLoginViewModel =
        ViewModelProviders.of(this).get(RetailLoginViewModel::class.java)
}
