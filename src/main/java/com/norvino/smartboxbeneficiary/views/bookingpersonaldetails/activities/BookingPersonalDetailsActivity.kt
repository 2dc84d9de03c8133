/*
 * Runs the first of two booking form steps, where the user enters personal details. It hands every
 * input's text, focus, check and click streams to BookingPersonalDetailsViewModel and draws back
 * the errors, form validity, toolbar title and prefilled data the model publishes as LiveData.
 * onCreate sets the layout, then wires the streams; createViewModel builds the model from two
 * Intent extras. While the screen is resumed, a global layout listener guesses whether the soft
 * keyboard is open and restyles the continue button to match; onPause removes that listener and
 * asks the model to save the booking. Back presses go to the model, and its navigation events come
 * back through the behaviour factory.
 */
package com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.activities

import android.graphics.Rect
import android.os.Bundle
import android.text.util.Linkify
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.norvino.smartboxbeneficiary.BuildConfig
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.nativeBookingTermsAndConditionsUrl
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.views.checkedChanges
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.focusChanges
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarBackButton
import com.norvino.smartboxbeneficiary.extensions.views.textChanges
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.routes.OpenCancellationPolicyCommand
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.viewmodels.BookingPersonalDetailsViewModel
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_booking_personal_details.*
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import java.util.regex.Pattern

class BookingPersonalDetailsActivity : BaseNorvinoBehaviourActivity<BookingPersonalDetailsViewModel>() {
    /**
     * Set when the phone field's Next action moves focus to the terms checkbox, so the checkbox
     * focus handler skips its auto-click; that handler clears it again on the next focus event.
     */
    private var ignoreFocusFromPhoneNextAction = false
    /**
     * Kept so onPause can remove the same listener instance that onResume added; it is null while
     * the screen is paused.
     */
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    companion object {
        private const val TAG = "BookingPersonalDetailsActivity"
        /**
         * Intent extra keys, prefixed with TAG; createViewModel reads both.
         */
        const val FULL_ACTIVITY_ID_KEY = "$TAG.fullActivityId"
        const val CURRENT_ACTIVITY_BOOKING_KEY = "$TAG.currentActivityBooking"
    }

    /**
     * One shared instance, because it is both the cancellation policy text's movement method and
     * the click source passed to the model in bindButtonClick; the lazy delegate creates it on
     * first use in initLayout.
     */
    private val cancellationPolicyLink: BetterLinkMovementMethod by lazy {
        BetterLinkMovementMethod.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_personal_details)
        initLayout()
        initObservables()
    }

    private fun initLayout() {
        initToolbar()
        // Fills the "step" and "total_steps" placeholders with 1 and 2.
        booking_personal_details_subtitle.text = getString(R.string.form_step).replacePlaceholders("step" to "1", "total_steps" to "2")
        // Links the country picker to the phone field, so the picker's validity listener set in
        // initObservables reports on that number.
        booking_personal_details_phone_country_code_input.registerCarrierNumberEditText(booking_personal_details_phone_input)

        // The terms text is formatted with the remote-config URL, then shown as spanned HTML whose
        // link taps are handled by a fresh BetterLinkMovementMethod.
        val termsAndConditions = getString(R.string.booking_terms_and_conditions, FirebaseRemoteConfiguration.nativeBookingTermsAndConditionsUrl)
        booking_personal_details_terms_conditions.text = termsAndConditions.toSpanned()
        booking_personal_details_terms_conditions.movementMethod = BetterLinkMovementMethod.newInstance()
        val pattern = Pattern.compile(termsAndConditions)
        Linkify.addLinks(booking_personal_details_terms_conditions, pattern, "terms")
        // Runs after Linkify so that the links added just above are already in the text.
        Utils.stripUnderlines(booking_personal_details_terms_conditions)

        val cancellationPolicy = getString(R.string.form_cancel_policy)
        booking_personal_details_cancellation_policy.text = cancellationPolicy.toSpanned()
        // Uses the shared instance rather than a new one, so taps on this text reach the model
        // through bindButtonClick.
        booking_personal_details_cancellation_policy.movementMethod = cancellationPolicyLink
        val cancellationPattern = Pattern.compile(cancellationPolicy)
        Linkify.addLinks(booking_personal_details_cancellation_policy, cancellationPattern, "terms")
        Utils.stripUnderlines(booking_personal_details_cancellation_policy)

        val headerAdapter = ScrollViewOverScrollDecorAdapter(booking_personal_details_scrollview)
        // Building the decorator attaches the bounce effect to the scroll view, so the instance
        // need not be kept.
        VerticalOverScrollBounceEffectDecorator(headerAdapter)
    }

    private fun initToolbar() {
        setSupportActionBar(booking_personal_details_toolbar)
        supportActionBar?.setupToolbarBackButton()
    }

    /**
     * Inputs are bound before dataToDisplayLive is observed, so prefilled text set through setText
     * also flows to the model through the same text streams.
     */
    private fun initObservables() {
        model.bindFirstName(booking_personal_details_first_name_input.textChanges(), booking_personal_details_first_name_input.focusChanges())
        model.bindLastName(booking_personal_details_last_name_input.textChanges(), booking_personal_details_last_name_input.focusChanges())
        model.bindEmail(booking_personal_details_email_input.textChanges(), booking_personal_details_email_input.focusChanges())
        model.bindPhone(booking_personal_details_phone_input.textChanges(), booking_personal_details_phone_input.focusChanges())

        // Returning true consumes the Next action, so the default focus move is replaced by an
        // explicit move to the checkbox with the skip flag set; other actions return false and run
        // as usual.
        RxTextView.editorActions(booking_personal_details_phone_input) { actionID ->
            if (actionID == EditorInfo.IME_ACTION_NEXT) {
                ignoreFocusFromPhoneNextAction = true
                booking_personal_details_checkbox_terms.requestFocus()
                true
            } else {
                false
            }
        }.subscribe().addTo(disposables)

        // skipInitialValue drops the focus state emitted on subscribe. Focus gained any other way
        // toggles the checkbox through performClick; focus from phone Next, or any loss of focus,
        // only clears the flag.
        RxView.focusChanges(booking_personal_details_checkbox_terms).skipInitialValue().subscribe {
            if (it && !ignoreFocusFromPhoneNextAction) {
                booking_personal_details_checkbox_terms.performClick()
            } else {
                ignoreFocusFromPhoneNextAction = false
            }
        }

        model.bindSpecialRequest(booking_personal_details_special_request.textChanges())
        booking_personal_details_phone_country_code_input.setPhoneNumberValidityChangeListener { isValid: Boolean ->
            model.updatePhoneValidity(isValid)
        }
        booking_personal_details_phone_country_code_input.setOnCountryChangeListener { model.updateCountryCode(booking_personal_details_phone_country_code_input.selectedCountryCodeWithPlus) }
        // The change listener fires only on later changes, so the initial code is pushed once
        // here.
        model.updateCountryCode(booking_personal_details_phone_country_code_input.selectedCountryCodeWithPlus)

        // Clicks on the cancellation policy link and on the continue button go to the model in a
        // single binding.
        model.bindButtonClick(cancellationPolicyLink.clicksThrottle(), booking_personal_details_continue_button.clicksThrottle())

        model.bindCheckboxCheck(booking_personal_details_checkbox_terms.checkedChanges())

        // Each error LiveData holds a string resource id or null; null maps to an empty error.
        model.firstNameInputError.observe(this, Observer {
            booking_personal_details_first_name_layout.error = if (it != null) getString(it) else ""
        })

        model.lastNameInputError.observe(this, Observer {
            booking_personal_details_last_name_layout.error = if (it != null) getString(it) else ""
        })

        model.emailInputError.observe(this, Observer {
            booking_personal_details_email_layout.error = if (it != null) getString(it) else ""
        })

        model.phoneInputError.observe(this, Observer {
            booking_personal_details_phone_layout.error = if (it != null) getString(it) else ""
        })

        model.isFormValid.observe(this, Observer {
            // A null value counts as invalid and keeps the button disabled.
            booking_personal_details_continue_button.isEnabled = it ?: false
        })

        model.getCurrentBoxLive().observe(this, Observer {
            supportActionBar?.title = it?.name ?: ""
        })

        // The value is a pair of booking and email. The booking may be null, which leaves the
        // name, phone and request fields untouched, while the email is set in every case.
        model.dataToDisplayLive.observe(this, Observer {
            if (it != null) {
                val (booking, email) = it

                booking?.userInfo?.let {userInfo ->
                    booking_personal_details_first_name_input.setText(userInfo.firstName, TextView.BufferType.EDITABLE)
                    booking_personal_details_last_name_input.setText(userInfo.lastName, TextView.BufferType.EDITABLE)
                    booking_personal_details_phone_input.setText(userInfo.phoneNumber, TextView.BufferType.EDITABLE)
                }

                booking?.additionalRequirements?.let {
                    // A blank request leaves whatever the field already holds.
                    if (it.isNotBlank()) {
                        booking_personal_details_special_request.setText(booking.additionalRequirements, TextView.BufferType.EDITABLE)
                    }
                }
                booking_personal_details_email_input.setText(email, TextView.BufferType.EDITABLE)
            }
        })

        model.checkboxLive.observe(this, Observer {
            // A null value leaves the checkbox as it is.
            it?.let { checkbox ->
                booking_personal_details_checkbox_terms.isChecked = checkbox
            }
        })
    }


    /**
     * A new listener is added on each resume and removed on pause, so at most one is registered at
     * a time.
     */
    override fun onResume() {
        super.onResume()
        val layout = booking_personal_details_layout
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // React only once the layout has been measured.
                if (layout.measuredWidth > 0 && layout.measuredHeight > 0) {
                    // Builds of type "qa" skip the keyboard adjustment entirely.
                    if (BuildConfig.BUILD_TYPE != "qa") {
                        // get the available display rectangle
                        val r = Rect().also { booking_personal_details_layout.getWindowVisibleDisplayFrame(it) }
                        val buttonParams = booking_personal_details_continue_button.layoutParams as ConstraintLayout.LayoutParams
                        // The root view height minus this layout's height grows when the keyboard
                        // shrinks the layout; for example, a root of 1920 px and a layout of 1100
                        // px give 820, which counts as keyboard up if soft_keyboard_height
                        // resolves below that.
                        val heightDiff = booking_personal_details_layout.rootView.height - booking_personal_details_layout.height

                        // if the difference exceeds the soft keyboard height, the keyboard is probably shown
                        if (heightDiff > layout.resources.getDimension(R.dimen.soft_keyboard_height).toInt()) {
                            onKeyboardUp(buttonParams)
                        } else {
                            onKeyboardDown(buttonParams)
                        }
                    }
                }
            }
        }
        keyboardLayoutListener = listener
        layout.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onPause() {
        super.onPause()
        keyboardLayoutListener?.let { booking_personal_details_layout.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        keyboardLayoutListener = null
        model.saveCurrentActivityBooking()
    }

    /**
     * With the keyboard up, the button loses all margins and takes a cornerless background, so it
     * sits flush above the keyboard.
     */
    private fun onKeyboardUp(buttonParams: ConstraintLayout.LayoutParams) {
        // Already flush: setting the same params again would lay the screen out again on every frame.
        if (buttonParams.bottomMargin == 0) return
        // The params are changed in place and then assigned back below, so the view takes the new
        // margins.
        buttonParams.also {
            it.marginStart = 0
            it.marginEnd = 0
            it.topMargin = 0
            it.bottomMargin = 0
        }

        booking_personal_details_continue_button.apply {
            layoutParams = buttonParams
            setBackgroundResource(R.drawable.button_primary_cornerless_background_selector)
        }
    }

    /**
     * Restores default_margin on the start, end and bottom, with the rounded background. The top
     * margin stays at the 0 set by onKeyboardUp. The early return stops the same relayout from
     * repeating, for example when the bottom margin already equals a default_margin of 48 px.
     */
    private fun onKeyboardDown(buttonParams: ConstraintLayout.LayoutParams) {
        if (buttonParams.bottomMargin == resources.getDimensionPixelSize(R.dimen.default_margin)) return
        resources.getDimensionPixelSize(R.dimen.default_margin).apply {
            buttonParams.marginStart = this
            buttonParams.marginEnd = this
            buttonParams.bottomMargin = this
        }
        booking_personal_details_continue_button.apply {
            layoutParams = buttonParams
            setBackgroundResource(R.drawable.button_primary_background_selector)
        }
    }

    /**
     * The model decides what back means; a real back happens only when it emits GoBackOneScreen,
     * which calls super.onBackPressed and so does not re-enter this override.
     */
    override fun onBackPressed() = model.backPressed()

    /**
     * The lambda returns true for the two events it handles and false for any other, leaving those
     * unhandled here.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory =
            ConnectivityBehaviourFactory(this, {
                when (it) {
                    is ScreenEvent.GoToCancellationPolicyScreen -> OpenCancellationPolicyCommand(this).navigate()
                    is ScreenEvent.GoBackOneScreen -> super.onBackPressed()
                    else -> {
                        return@ConnectivityBehaviourFactory false
                    }
                }
                return@ConnectivityBehaviourFactory true
            })


    /**
     * ViewModelProviders calls the factory only when this activity has no stored model yet, so on
     * recreation the existing model is reused and the extras are not applied again; a missing
     * extra reaches the model as null.
     */
    override fun createViewModel(): BookingPersonalDetailsViewModel {
        val fullActivityId = intent.getParcelableExtra<FullActivityId>(FULL_ACTIVITY_ID_KEY)
        val currentActivityBooking = intent.getParcelableExtra<CurrentActivityBooking>(CURRENT_ACTIVITY_BOOKING_KEY)
        return ViewModelProviders.of(this, BaseViewModelFactory { BookingPersonalDetailsViewModel(application, fullActivityId, currentActivityBooking) })
                .get(BookingPersonalDetailsViewModel::class.java)
    }
}
