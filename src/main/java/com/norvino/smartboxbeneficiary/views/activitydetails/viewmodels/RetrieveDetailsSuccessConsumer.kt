/*
 * Success handler for reviews information that only writes a verbose log line; the received
 * information is not stored or passed on.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.functions.Consumer

object RetrieveDetailsSuccessConsumer : Consumer<ActivityReviewsInformation> {

    override fun accept(information: ActivityReviewsInformation) {
        Log.v("ActivityDetailViewModel", "Received Most Recent")
    }
}
