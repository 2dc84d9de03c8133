/*
 * Turns integer click codes from the activity detail screen into tracking calls and view model
 * actions. The codes are the constants returned by the ClickIndex mappers in this package. Code 1
 * is the main action and depends on the current activityActionType, 2 opens the overall ratings, 3
 * asks for the date picker and 4 opens booking in a web view. Null or any other code does nothing.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.extensions.logBookingActivityCheckAvailability
import com.norvino.smartboxbeneficiary.extensions.logBookingStart
import com.norvino.smartboxbeneficiary.extensions.logOpenReviewsList
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.analytics.models.ReviewsSource
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider
import io.reactivex.functions.Consumer

internal class ActivityDetailClickConsumer(private val viewModel: ActivityDetailViewModel) : Consumer<Int> {
    override fun accept(integer: Int?) {
        when (integer) {
            1 -> {
                // The current action type is read once, so every branch checks the same value.
                val activityActionTypeValue = viewModel.activityActionType.value
                when (activityActionTypeValue) {
                    is BookableActivity -> {
                        val updatedActivityBooking = viewModel.getUpdatedCurrentActivityBooking()
                        // With no updated booking, the click neither tracks nor navigates.
                        if (updatedActivityBooking != null) {
                            // Booking start is logged only when a booking date is set and the
                            // updated booking has availability for it; navigation to personal
                            // details happens either way.
                            viewModel.bookingDate.value?.let {
                                val availability = updatedActivityBooking.bookingAvailability?.get(it)
                                if (availability != null)
                                    TrackingManager.logBookingStart(viewModel.fullActivityId.productId, viewModel.fullActivityId.activityId, availability, it)
                            }
                            viewModel.navigationBehaviour.goToScreen(
                                    ScreenEvent.GoToBookingPersonalDetails(
                                            viewModel.fullActivityId,
                                            updatedActivityBooking
                                    )
                            )
                        }
                    }
                    is SchedulableActivity -> {
                        // The selected date is not bookable, so the click logs an availability
                        // check and asks for a date instead of booking.
                        TrackingManager.logBookingActivityCheckAvailability(viewModel.fullActivityId.productId, viewModel.fullActivityId.activityId)
                        viewModel.presentDatePickerEvent.call()
                    }
                    else -> {}
                }
            }
            2 -> {
                TrackingManager.logOpenReviewsList(viewModel.fullActivityId.productId, viewModel.fullActivityId.activityId, ReviewsSource.SeeAll)
                viewModel.goToOverallRatingsScreen()
            }
            3 -> {
                // Tracking is tried only for a bookable type, passing the selected date and its
                // availability entry to multipleLet; the date picker is requested whatever the
                // type.
                if (viewModel.activityActionType.value is BookableActivity) {
                    val option = (viewModel.activityActionType.value as BookableActivity).bookingInformation.availability[viewModel.bookingDate.value]
                    multipleLet(viewModel.bookingDate.value, option) { _, _ ->
                        TrackingManager.logBookingActivityCheckAvailability(viewModel.fullActivityId.productId, viewModel.fullActivityId.activityId)
                    }
                }
                viewModel.presentDatePickerEvent.call()
            }
            4 -> {
                // The box's booking URL and the activity's experiences are read from the view
                // model and handed to multipleLet with the web view call.
                val bookingUrl = viewModel.currentBoxLive.value?.bookingUrl
                val experiences = viewModel.activityLive.value?.experiences
                // An experience id is sent only when the list holds exactly one element, because
                // singleOrNull gives null for an empty list or a longer one.
                multipleLet(bookingUrl, experiences) { url, expList ->
                    val endpoint = WebviewEndpointProvider.getEndpoint(WebviewEndpointProvider.EndpointInfo.BOOK_ACTIVITY, url, expList.singleOrNull()?.id)
                    val config = WebviewConfig(endpoint.url, endpoint.needsAuthentication)
                    // The web view is opened with the endpoint URL and its authentication need,
                    // labelled "BookingWeb".
                    viewModel.openWebViewLinkAction(config, "BookingWeb")
                }
            }
            else -> {
            }
        }
    }
}
