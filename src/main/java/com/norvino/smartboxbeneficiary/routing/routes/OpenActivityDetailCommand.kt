/*
 * Opens ActivityDetailActivity with the activity id, an optional booking date and a favourites
 * marker packed into a bundle. The bundle keys are literal strings prefixed with the target's
 * name, so they must stay in step with whatever ActivityDetailActivity reads.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.activitydetails.activities.ActivityDetailActivity
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class OpenActivityDetailCommand(
    activity: Activity,
    fullActivityId: FullActivityId,
    bookingDate: LocalDate? = null,
    isFromFavourites: Boolean = false,
) : OpenActivityCommand<ActivityDetailActivity>(
    activityClass = ActivityDetailActivity::class.java,
    activity = activity,
    intentParams = asBundle(fullActivityId, bookingDate, isFromFavourites)
) {

    companion object {
        const val TAG = "OpenActivityDetailCommand"

        /**
         * bookingDate defaults to null, but it comes before the required isFromFavourites, so a
         * caller can use the default only by naming isFromFavourites.
         */
        fun asBundle(
            fullActivityId: FullActivityId,
            bookingDate: LocalDate? = null,
            isFromFavourites: Boolean,
        ): Bundle {
            val bundle = Bundle()
            // The date is stored as an ISO year-month-day string rather than as an object. When
            // bookingDate is null the key is left out of the bundle entirely, so the reader sees
            // it as missing.
            bookingDate?.let {
                bundle.putString(
                    "ActivityDetailActivity.bookingDate",
                    it.format(DateTimeFormatter.ISO_DATE)
                )
            }
            bundle.putParcelable("ActivityDetailActivity.fullActivityId", fullActivityId)
            // Always written, so the reader gets an explicit false rather than a missing key.
            bundle.putBoolean("ActivityDetailActivity.isFromFavourites", isFromFavourites)
            return bundle
        }
    }
}
