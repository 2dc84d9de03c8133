/*
 * Shows the summary of one booked activity. It builds a view model from two Intent extras and then
 * observes two of its streams. The first stream fills in the activity details and experience
 * views, and picks a pending or confirmed header from the selected date's availability. The second
 * stream opens a push-notification dialog for a confirmed or pending status; the last status and
 * dialog shown are kept so the same dialog is not opened again. The close button and back press
 * both go to the model's homepage navigation, while the behaviour factory's go-back event runs the
 * platform's default back handling.
 */
package com.norvino.smartboxbeneficiary.views.bookingsummary.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.View.VISIBLE

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.models.getFormattedEndDate
import com.norvino.smartboxbeneficiary.extensions.models.getFormattedStartDate
import com.norvino.smartboxbeneficiary.extensions.models.getAddress
import com.norvino.smartboxbeneficiary.extensions.models.formatPhoneNumber
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.extensions.views.Style
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.BoxBookingDetails
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.state.states.Experience
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.ExperienceComponentFactory
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.bookingsummary.viewmodels.BookingSummaryViewModel
import com.norvino.smartboxbeneficiary.views.pushnotificationdialog.fragments.PushNotificationDialog
import com.norvino.smartboxbeneficiary.views.pushnotificationdialog.models.PushNotificationDialogResources

import kotlinx.android.synthetic.main.activity_booking_summary.*

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

import org.jetbrains.anko.backgroundColor

class BookingSummaryActivity : BaseNorvinoBehaviourActivity<BookingSummaryViewModel>() {

    companion object {
        /**
         * Intent extra keys read in createViewModel; the caller must put a FullActivityId
         * parcelable under the first and a CurrentActivityBooking parcelable under the second.
         */
        const val FULL_ACTIVITY_ID_KEY = "BookingSummaryActivity.fullActivityId"
        const val CURRENT_ACTIVITY_BOOKING = "BookingSummaryActivity.currentActivityBooking"
        private const val TAG = "BookingSummaryActivity"
    }

    /**
     * The dialog last created and the status it was created for; the showPushNotificationDialog
     * observer compares against both so a repeated status does not open a second copy.
     */
    private var currentFragment: PushNotificationDialog? = null
    private var currentStatus: BoxBookingDetails.Status? = null

    /**
     * Handed to PushNotificationDialog.newInstance for a PENDING status; the confirmed set below
     * has the same shape, with the success colour and tick icon.
     */
    private val pendingPushNotificationDialogResources = PushNotificationDialogResources(
        R.color.colorPendingBooking,
        R.string.notification_popup_pending_booking_title,
        R.drawable.ic_rectangle_with_border_pending_push_dialog,
        R.drawable.ic_clock_small,
        R.string.notification_popup_pending_booking_subtitle,
        R.string.notification_popup_settings_pending_message)

    private val confirmedPushNotificationDialogResources = PushNotificationDialogResources(
        R.color.colorSuccess,
        R.string.notification_popup_confirmed_booking_title,
        R.drawable.ic_rectangle_with_border_confirmed_push_dialog,
        R.drawable.ic_success_tick_push_dialog,
        R.string.notification_popup_confirmed_booking_subtitle,
        R.string.notification_popup_settings_confirmed_message)

    /**
     * Order matters: initLayout must call setContentView before the synthetic view fields used by
     * the later init steps are touched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initClickListeners()
        initObservables()
        initScrollables()
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so a change made in system settings while the screen was
        // hidden reaches the model.
        model.updateNotificationState(NotificationManagerCompat.from(application).areNotificationsEnabled())
    }

    private fun initLayout() {
        setContentView(R.layout.activity_booking_summary)

        booking_summary_toolbar.apply {
            setSupportActionBar(this)
            // An empty title leaves only the close button on the toolbar.
            this@BookingSummaryActivity.title = ""
            supportActionBar.setupToolbarCloseButton(Style.LIGHT)
        }
    }

    private fun initClickListeners() {
        // The close button does the same as a back press: both hand navigation to the model.
        booking_summary_toolbar.setNavigationOnClickListener {
            model.goToHomepage()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initObservables() {
        model.dataToDisplay.observe(this, Observer {
            // Null emissions are ignored; a non-null value is destructured into the box and the
            // booking.
            it?.let { (box, activityBooking) ->
                val baseActivity = box.activities?.firstOrNull { baseActivity -> baseActivity.id == activityBooking.activityId }
                if (baseActivity is Activity) {
                    val partner = baseActivity.partner

                    booking_details_activity_name.text = baseActivity.name
                    // The address is set only when a partner exists; otherwise the view keeps its
                    // previous text.
                    partner?.let {
                        booking_details_partner_address.text = it.getAddress()
                    }

                    // Guests
                    booking_details_guests_text.text = baseActivity.peopleNumber

                    // Check-in/Check-out
                    booking_details_checkin_text.text = activityBooking.getFormattedStartDate().capitalize()
                    booking_details_checkout_text.text = activityBooking.getFormattedEndDate().capitalize()

                    // Support
                    booking_details_name_text.text = "${activityBooking.userInfo?.firstName} ${activityBooking.userInfo?.lastName}"
                    booking_details_phone_number_text.text = activityBooking.userInfo.formatPhoneNumber()
                    booking_details_email_text.text = activityBooking.userInfo?.email

                    // Special Requests
                    val specialRequest = when {
                        // This is true for a null string as well as a blank one, because
                        // null?.isBlank() is null and null != false. For example, null or "  "
                        // gives the placeholder string, while "late arrival" is shown as is.
                        activityBooking.additionalRequirements?.isBlank() != false -> getString(R.string.additional_requirement_empty)
                        else -> activityBooking.additionalRequirements
                    }

                    booking_details_special_requests_text.text = specialRequest
                    // The group is visible only when the requirement has text, so the placeholder
                    // chosen above is never shown.
                    setVisibilityOrGone(booking_details_special_requests_group, !activityBooking.additionalRequirements.isNullOrBlank())

                    booking_details_special_requests_partner_text.text = getString(R.string.special_requirement_extra_info).replacePlaceholders()

                    //Components and info
                    if (booking_details_components != null && booking_details_components.childCount == 0 && booking_details_extra_information.childCount == 0) {
                        val experiences = baseActivity.experiences
                        experiences?.forEach { experience ->
                            when (experience.type) {
                                // COMPONENT experiences go into the components container.
                                Experience.Type.COMPONENT -> {
                                    val view: View = ExperienceComponentFactory.createAllTypesForActivity(
                                        layoutInflater,
                                        booking_details_components,
                                        experience,
                                        R.layout.rv_underlined_experience_component)
                                    booking_details_components.addView(view)
                                }
                                // INFO experiences reveal booking_details_group and go into the
                                // extra-information container; any other type adds nothing.
                                Experience.Type.INFO -> {
                                    booking_details_group.visibility = VISIBLE
                                    val viewType = ExperienceComponentFactory.createAllTypesForActivity(
                                        layoutInflater,
                                        booking_details_extra_information,
                                        experience,
                                        R.layout.rv_underlined_experience_component)
                                    booking_details_extra_information.addView(viewType)
                                }
                                else -> {
                                    // Show nothing
                                }
                            }

                        }
                    }
                }

                // The availability entry for the selected date decides the header. PROVISIONAL
                // gives the pending layout; any other status, or no entry for that date, gives the
                // confirmed layout. If bookingAvailability is null, manageLayout is not called and
                // the layout defaults stay.
                activityBooking.bookingAvailability?.apply {
                    manageLayout(get(activityBooking.selectedDate)?.stayStatus == DateAvailability.Status.PROVISIONAL)
                }
            }
        })

        model.showPushNotificationDialog.observe(this, Observer {
            it?.let { status ->
                Log.v(TAG, "getShowPushNotificationDialog $status")
                // Reacts only when the status differs from the one last shown and no dialog is
                // currently visible. For example, a second CONFIRMED emission is ignored, and
                // PENDING arriving while the confirmed dialog is on screen is also dropped, not
                // queued.
                if (currentStatus != status && currentFragment?.dialog?.isShowing != true) {
                    Log.v(TAG, "getShowPushNotificationDialog something changed $status")

                    if (currentStatus != status) currentFragment?.dismiss()
                    // Statuses other than CONFIRMED and PENDING change neither currentStatus nor
                    // currentFragment, so no dialog opens.
                    when (status) {
                        BoxBookingDetails.Status.CONFIRMED -> {
                            currentStatus = status
                            currentFragment = PushNotificationDialog.newInstance(confirmedPushNotificationDialogResources)
                            currentFragment?.show(supportFragmentManager, null)
                        }
                        BoxBookingDetails.Status.PENDING -> {
                            currentStatus = status
                            currentFragment = PushNotificationDialog.newInstance(pendingPushNotificationDialogResources)
                            currentFragment?.show(supportFragmentManager, null)
                        }
                    }
                }
            }
        })

    }

    /**
     * Sets the header colour, icon, title and message as one set, so all four always match the
     * same state.
     */
    private fun manageLayout(isProvisional: Boolean) {
        // TODO: The layout is only for Pending and Confirmed booking
        // change this check if it need to be used for whatever other status is added
        if (isProvisional) {
            booking_summary_header.backgroundColor = ContextCompat.getColor(this, R.color.colorPendingBooking)
            booking_summary_icon.setImageResource(R.drawable.ic_booking_clock)
            booking_summary_title.text = getString(R.string.booking_summary_pending_title)
            booking_summary_message.text = getString(R.string.booking_pending_message)
        } else {
            booking_summary_header.backgroundColor = ContextCompat.getColor(this, R.color.colorSuccess)
            booking_summary_icon.setImageResource(R.drawable.ic_confirmation_small)
            booking_summary_title.text = getString(R.string.booking_summary_confirmed_title)
            booking_summary_message.text = getString(R.string.booking_summary_confirmed_message)
        }
    }

    private fun initScrollables() {
        // Adds an overscroll bounce effect to the summary scroll view.
        VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(booking_summary_scrollview))
    }

    /**
     * Back is handed to the model instead of finishing the activity directly.
     */
    override fun onBackPressed() {
        model.goToHomepage()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        // A GoBackOneScreen event runs the platform's default back handling (super.onBackPressed,
        // which skips the override above) and returns true as handled. Every other event returns
        // false.
        return ConnectivityBehaviourFactory(this, function = { event: ScreenEvent ->
            when (event) {
                is ScreenEvent.GoBackOneScreen  -> {
                    super.onBackPressed()
                    true
                }
                else                            -> false
            }
        })
    }

    override fun createViewModel(): BookingSummaryViewModel {
        // The extras are read on every call, but ViewModelProviders reuses an existing
        // BookingSummaryViewModel after recreation. In that case the factory lambda does not run,
        // and the initial notification flag is the one from first creation; onResume keeps it
        // current afterwards.
        val fullActivityId = intent.getParcelableExtra<FullActivityId>(FULL_ACTIVITY_ID_KEY)
        val currentActivityBooking = intent.getParcelableExtra<CurrentActivityBooking>(CURRENT_ACTIVITY_BOOKING)
        return ViewModelProviders.of(this, BaseViewModelFactory {
            BookingSummaryViewModel(application, fullActivityId, currentActivityBooking, NotificationManagerCompat.from(application).areNotificationsEnabled())
        }).get(BookingSummaryViewModel::class.java)
    }
}
