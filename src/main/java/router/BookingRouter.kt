package router

import android.app.Activity

/** Back to the booking the review was made of, to change it. */
class BookingRouter(private val activity: Activity) {
    fun navigate() = activity.finish()
}
