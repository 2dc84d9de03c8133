package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import java.util.Date

/**
 * The box could not be read or registered, so only its code and error are known.
 */
fun Box.isUnavailable(): Boolean = status == Box.Status.FAILED

fun Box.isRedeemed(): Boolean = isRedeemed || status == Box.Status.BURNED

/**
 * Booked on the server, or used by a booking or redemption made here (both mark the box redeemed).
 */
fun Box.isBooked(): Boolean = isBooked || isRedeemed || booking != null

fun Box.isNotBooked(): Boolean = !isBooked()

/**
 * Expired by its status, or because its expiration date has passed.
 */
fun Box.isExpired(): Boolean =
    status == Box.Status.EXPIRED || expirationDate?.isBefore(LocalDateTime.now()) == true

/**
 * Suspended or refunded: the box exists but can't be used.
 */
fun Box.isInactive(): Boolean = status == Box.Status.SUSPENDED || status == Box.Status.REFUNDED

/**
 * A valid or registered box that is neither expired nor redeemed. A booked box can be active too.
 */
fun Box.isActive(): Boolean =
    (status == Box.Status.VALID || status == Box.Status.REGISTERED) && !isExpired() && !isRedeemed()

/**
 * Booked for today or a later day.
 */
fun Box.isUpcoming(): Boolean =
    isBooked() && booking?.startDate?.toLocalDate()?.isBefore(LocalDate.now()) == false

fun Box.isStayBox(): Boolean = type == Box.Type.STAY

/**
 * A null box is neither a stay nor a non-stay box.
 */
fun Box?.isNonStayBox(): Boolean = this != null && !isStayBox()

fun Box.isCinemaBox(): Boolean = customType == Box.CustomType.CINEMA_BOX

val Box.isDogBox: Boolean
    get() = customType == Box.CustomType.DOG_BOX

/**
 * Dog and cinema boxes follow their own flows.
 */
fun Box.isSpecialProduct(): Boolean = customType != null

/**
 * The box can be exchanged on the web, which needs its exchange link.
 */
val Box.isExchange: Boolean
    get() = !exchangeUrl.isNullOrEmpty()

fun Box.hasActivities(): Boolean = !activities.isNullOrEmpty()

fun Box.hasConfirmationCode(): Boolean = !voucherConfirmationCode.isNullOrEmpty()

/**
 * True once the list holds as many activities as the search found; without a count, once there is
 * a list.
 */
fun Box.areAllActivitesLoaded(): Boolean {
    val total = totalExperienceCount ?: return activities != null
    return (activities?.size ?: 0) >= total
}

fun Box.getNumberOfActivitiesDisplayed(): Int = activities?.size ?: 0

/**
 * The expiration date in the device time zone.
 */
fun Box.getExpirationDate(): Date? =
    expirationDate?.let { Date(it.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()) }

/**
 * Lays box over this one when it is the same box; another box is taken as it is.
 */
fun Box.updatedCurrentBox(box: Box): Box = if (box.id == id) merge(box) else box

fun findActivity(box: Box, activityId: String): Activity? =
    box.activities?.filterIsInstance<Activity>()?.firstOrNull { it.id == activityId }
