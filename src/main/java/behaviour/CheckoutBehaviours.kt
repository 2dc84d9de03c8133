package behaviour

import androidx.fragment.app.FragmentActivity
import com.norvino.beneficiary.booking.checkout.upsellbillingdetails.activities.UpsellBillingDetailsActivity
import com.norvino.beneficiary.booking.checkout.upsellreviewdetails.activities.UpsellReviewDetailsActivity
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import state.LiveState

/**
 * The guest's details confirmed: a booking to pay goes on to its billing details, a free one
 * (nothing to bill) straight to its review.
 */
class BookingPage(activity: FragmentActivity) : BehaviourImpl(activity, { state ->
    when (state) {
        is LiveState.ConfirmBooking -> OpenActivityCommand(UpsellBillingDetailsActivity::class.java, activity).navigate().let { true }
        is LiveState.EditBooking -> OpenActivityCommand(UpsellReviewDetailsActivity::class.java, activity).navigate().let { true }
        else -> false
    }
})

/** The billing details given: on to the review of the booking. */
class BehaviourFactoryImpl(activity: FragmentActivity) : BehaviourImpl(activity, { state ->
    when (state) {
        is LiveState.ReviewClicked -> OpenActivityCommand(UpsellReviewDetailsActivity::class.java, activity).navigate().let { true }
        else -> false
    }
})
