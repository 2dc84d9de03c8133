/*
 * Builds the app's Activity state model from an ActivityDetails response, either directly with a
 * caller-supplied index or wrapped in an ActivityInfo for list display. Both paths convert the
 * partner through toPartner, flatten experiences through ExperienceUtils and map the booking flow.
 * Both mark the activity COMPLETE and turn null images into an empty list.
 */
package com.norvino.smartboxbeneficiary.extensions.models.api

import com.norvino.smartboxbeneficiary.api.model.ActivityDetails
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo

/**
 * The index comes from the caller. Rating, review count and reservability are not copied here,
 * unlike in toActivityInfo.
 */
fun ActivityDetails.toActivity(activityIndex: Int): Activity {
    return Activity(
        id = id,
        index = activityIndex,
        name = name,
        status = Activity.Status.COMPLETE,
        description = description,
        peopleNumber = peopleNumber,
        images = images?.map { ItemImage(url = it.url) } ?: listOf(),
        experiences = ExperienceUtils.flattenExperienceList(experiences),
        partner = partner.toPartner(),
        beneficiaryBookingFlow = toActivityBeneficiaryBookingFlow()
    )
}

/**
 * Null flags default to false in the returned ActivityInfo.
 */
fun ActivityDetails.toActivityInfo(
    isFavourite: Boolean?,
    isFaded: Boolean?,
    isGone: Boolean?
): ActivityInfo {
    // Both the activity index and activityIndex are set to -1, so this path carries no list
    // position. This copy also includes averageRating, reviewsNumber and isReservable.
    val activity = Activity(
        id = id,
        index = -1,
        name = name,
        status = Activity.Status.COMPLETE,
        description = description,
        peopleNumber = peopleNumber,
        averageRating = averageRating,
        reviewsNumber = reviewsNumber,
        isReservable = isReservable,
        images = images?.map { ItemImage(it.url) } ?: listOf(),
        experiences = ExperienceUtils.flattenExperienceList(experiences),
        partner = partner.toPartner(),
        beneficiaryBookingFlow = toActivityBeneficiaryBookingFlow()
    )
    return ActivityInfo(
        activityIndex = -1,
        activityData = activity,
        isFavourite = isFavourite ?: false,
        isFaded = isFaded ?: false,
        isGone = isGone ?: false
    )
}

/**
 * Only the exact string "delivery" selects DELIVERY. A null or any other value falls back to
 * DEFAULT.
 */
fun ActivityDetails.toActivityBeneficiaryBookingFlow(): Activity.BeneficiaryBookingFlow{
    return when (beneficiaryBookingFlow) {
        "delivery" -> Activity.BeneficiaryBookingFlow.DELIVERY
        else -> Activity.BeneficiaryBookingFlow.DEFAULT
    }
}
