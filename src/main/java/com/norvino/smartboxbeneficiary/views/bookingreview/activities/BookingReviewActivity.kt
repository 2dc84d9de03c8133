/*
 * Shows the second and last step of the booking form: a read-only review of the chosen activity,
 * its dates, the guest's contact details and special requests, with a button that sends the
 * booking request. The view model is built from two parcelables taken from the launching intent.
 * The activity renders the view model's live data and passes clicks and back presses to it.
 * Navigation comes back as screen events through the behaviour factory, which either opens the
 * booking summary or performs the real back press, while a loading overlay covers the screen
 * during a request and is hidden again when an error is shown.
 */
package com.norvino.smartboxbeneficiary.views.bookingreview.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.models.getAddress
import com.norvino.smartboxbeneficiary.extensions.models.formatPhoneNumber
import com.norvino.smartboxbeneficiary.extensions.models.getFormattedEndDate
import com.norvino.smartboxbeneficiary.extensions.models.getFormattedStartDate
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarBackButton
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.routes.OpenBookingSummaryCommand
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.state.states.Experience
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.ExperienceComponentFactory
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.bookingreview.viewmodels.BookingReviewViewModel
import kotlinx.android.synthetic.main.activity_booking_review_details.*
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

class BookingReviewActivity(): BaseNorvinoBehaviourActivity<BookingReviewViewModel>() {
    companion object {
        private const val TAG = "BookingReviewActivity"
        /**
         * Intent extra keys read in createViewModel; the launching code has to put a
         * FullActivityId and a CurrentActivityBooking parcelable under them.
         */
        const val FULL_ACTIVITY_ID_KEY = "BookingReviewActivity.fullActivityId"
        const val CURRENT_ACTIVITY_BOOKING = "BookingReviewActivity.currentActivityBooking"
    }

    //boolean used to determine if the booking animation is enabled
    private var isBookingAnimationEnabled = false

    /**
     * The order matters: initLayout calls setContentView first, and the later steps use synthetic
     * view references that only resolve once that layout is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initContent()
        initClickListeners()
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_booking_review_details)
        initToolbar()
        initScrollables()
    }

    private fun initToolbar() {
        setSupportActionBar(booking_review_toolbar)
        supportActionBar?.setupToolbarBackButton()
    }

    private fun initScrollables() {
        // The decorator attaches itself to the scroll view through the adapter, so the instance is
        // not kept in a field.
        VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(booking_review_scrollview))
    }

    private fun initContent() {
        // The step indicator is fixed at step 2 of 2, filled into the "step" and "total_steps"
        // placeholders of the form_step string.
        booking_review_step.text = getString(R.string.form_step).replacePlaceholders(
            "step" to "2",
            "total_steps" to "2"
        )
        booking_review_card_message.text = getString(R.string.provisional_message).toSpanned()

    }

    private fun initClickListeners() {
        with(model) {
            // The throttled click stream of the request button goes to the view model, which
            // decides what a click triggers; the result comes back through bookingButton and the
            // screen events.
            bindClicks(booking_review_request_booking_button.clicksThrottle())
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initObservables() {

        with(model) {
            // Runs on each emission of dataToDisplay; a null emission changes nothing on screen.
            dataToDisplay.observe(this@BookingReviewActivity, Observer { dataToDisplay ->
                if(dataToDisplay != null) {
                    val (currentBox, currentActivityBooking) = dataToDisplay

                    // firstOrNull returns null when no activity matches the booking's
                    // activityId. The safe call covers a null activities list, and the
                    // Activity branch then skips a null result.
                    when (val currentActivity = currentBox.activities?.firstOrNull {
                        it.id == currentActivityBooking.activityId
                    }) {
                        is Activity -> {
                            val currentPartner = currentActivity.partner
                            booking_review_toolbar.title = currentActivity.name
                            booking_details_activity_name.text = currentActivity.name
                            // With no partner, the address text keeps the value from the layout or
                            // from an earlier emission.
                            if (currentPartner != null) {
                                booking_details_partner_address.text =
                                    currentPartner.getAddress()
                            }
                            booking_details_guests_text.text =
                                currentActivity.peopleNumber

                            booking_details_checkin_text.text =
                                currentActivityBooking.getFormattedStartDate().capitalize()
                            booking_details_checkout_text.text =
                                currentActivityBooking.getFormattedEndDate().capitalize()

                            booking_details_name_text.text =
                                currentActivityBooking.userInfo?.firstName + " " + currentActivityBooking.userInfo?.lastName
                            // formatPhoneNumber is called without a safe call on the nullable
                            // userInfo, so it is an extension whose receiver type accepts null.
                            booking_details_phone_number_text.text =
                                currentActivityBooking.userInfo.formatPhoneNumber()
                            booking_details_email_text.text =
                                currentActivityBooking.userInfo?.email
                            val additionalRequirements =
                                currentActivityBooking.additionalRequirements
                            booking_details_special_requests_text.text =
                                if (!additionalRequirements.isNullOrBlank()) additionalRequirements
                                else getString(R.string.additional_requirement_empty)
                            // The special requests group is shown only for non-blank text; for
                            // example, null, "" or "   " all hide it.
                            setVisibilityOrGone(
                                booking_details_special_requests_group,
                                !additionalRequirements.isNullOrBlank()
                            )
                            booking_details_special_requests_partner_text.text =
                                getString(R.string.special_requirement_extra_info).replacePlaceholders()

                            // The synthetic reference is checked because it can be null when the
                            // inflated layout has no such view.
                            if (booking_details_components != null) {
                                // This observer can fire many times, for example after a
                                // configuration change or a new emission. Experience views are
                                // added only while both containers are empty, so repeated emissions
                                // don't duplicate them.
                                if (booking_details_components.childCount == 0 && booking_details_extra_information.childCount == 0) {
                                    // COMPONENT experiences go to the components container, INFO
                                    // experiences go to the extra information container, and any
                                    // other type is dropped; a null experiences list adds nothing.
                                    currentActivity.experiences?.forEach { experience ->
                                        when (experience.type) {
                                            Experience.Type.COMPONENT -> {
                                                booking_details_components.addView(
                                                    ExperienceComponentFactory.createAllTypesForActivity(
                                                        layoutInflater,
                                                        booking_details_components,
                                                        experience,
                                                        R.layout.rv_underlined_experience_component
                                                    )
                                                )
                                            }
                                            Experience.Type.INFO -> {
                                                // The extra information group becomes visible only
                                                // if at least one INFO experience exists, otherwise
                                                // it keeps its visibility from the layout.
                                                booking_details_group.visibility = View.VISIBLE
                                                booking_details_extra_information.addView(
                                                    ExperienceComponentFactory.createAllTypesForActivity(
                                                        layoutInflater,
                                                        booking_details_extra_information,
                                                        experience,
                                                        R.layout.rv_underlined_experience_component
                                                    )
                                                )
                                            }
                                            else -> {}
                                        }

                                    }
                                }
                            }
                        }
                        else -> { } //nothing
                    }

                    //If the selected date has provisional status, then display the provisional information card
                    val selectedDateAvailabilityStatus = currentActivityBooking.bookingAvailability?.get(currentActivityBooking.selectedDate)?.stayStatus
                    // The card appears only when the selected date maps to a PROVISIONAL status; a
                    // null availability map or no entry for that date gives null and hides the
                    // card.
                    setVisibilityOrGone(booking_review_card, selectedDateAvailabilityStatus == DateAvailability.Status.PROVISIONAL)
                }
            })

            getBookingFinished().observe(this@BookingReviewActivity, Observer {
            })
            // Each emission shows the loading overlay before its mode is set or its animations are
            // restarted.
            bookingButton.observe(this@BookingReviewActivity, Observer {
                setVisibilityOrGone(booking_review_loading_container, true)

                // Enable the booking mode on the first call, restart the animations on later calls
                if (!isBookingAnimationEnabled) {
                    // Because the flag stays true after this, showError hiding the overlay and a
                    // retry lead to startAnimations, not to a second enableBookingMode.
                    isBookingAnimationEnabled = true
                    booking_review_loading_container.enableBookingMode()
                } else {
                    booking_review_loading_container.startAnimations()
                }

            })

            // The request button follows the connectivity state; a null state leaves the button as
            // it was.
            connectivityStateLive.observe(this@BookingReviewActivity, Observer { connectivityState ->
                connectivityState?.let {
                    booking_review_request_booking_button.isEnabled = it
                }
            })
        }
    }

    /**
     * The system back press is not run here; the view model decides, and it answers with a
     * GoBackOneScreen event handled in getBehaviourFactory.
     */
    override fun onBackPressed() {
        model.backPressed()
    }

    /**
     * The handler returns true for the two events it handles and false for every other event.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory
        = ConnectivityBehaviourFactory(this) {
            when (it) {
                is ScreenEvent.GoToBookingSummary -> {
                    // The overlay is cleared before the booking summary is opened with the
                    // activity id and booking carried by the event.
                    booking_review_loading_container.clear()
                    OpenBookingSummaryCommand(this, it.activityId, it.currentBooking).navigate()
                    true
                }
                is ScreenEvent.GoBackOneScreen -> {
                    // Calling super skips this class's onBackPressed override, so the back press
                    // is not sent to the view model a second time.
                    super.onBackPressed()
                    true
                }
                else -> false
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // The overlay is also cleared when the activity is destroyed, whether or not the summary
        // was opened.
        booking_review_loading_container.clear()
    }

    override fun createViewModel(): BookingReviewViewModel {
        // getParcelableExtra returns null for a missing key, and both values go to the view model
        // as they are.
        val fullActivityId = intent.getParcelableExtra<FullActivityId>(FULL_ACTIVITY_ID_KEY)
        val currentActivityBooking = intent.getParcelableExtra<CurrentActivityBooking>(CURRENT_ACTIVITY_BOOKING)
        // ViewModelProviders gives back the existing view model for this activity across
        // configuration changes, so the factory lambda runs only when none exists yet.
        return ViewModelProviders.of(this, BaseViewModelFactory {
            BookingReviewViewModel(
                application,
                fullActivityId,
                currentActivityBooking
            )
        }).get(BookingReviewViewModel::class.java)
    }

    override fun showError(error: AppError) {
        // On an error the overlay is hidden and its animations stopped before the base class shows
        // the error, which leaves the request button reachable again.
        setVisibilityOrGone(booking_review_loading_container, false)
        booking_review_loading_container.stopAnimations()
        super.showError(error)
    }

}
