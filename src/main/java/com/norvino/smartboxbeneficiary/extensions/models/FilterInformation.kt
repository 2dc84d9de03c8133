/*
 * Classifies a nullable FilterInformation as a text search, a predictive place filter (name,
 * coordinates and radius) or a self-redeem filter (coordinates and radius). Display text, query
 * text, a "lat,lng" string and the radius are chosen by that kind, with search checked first.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.models.box.FilterInformation

/**
 * A self-redeem filter with no name and no search term still counts as empty.
 */
fun FilterInformation?.isEmpty() =
    !(this.isSearch() || this.isPredictive())

fun FilterInformation?.isPredictive() =
    this != null && name != null && coordinates != null && radius != null

fun FilterInformation?.isSearch() =
    this != null && !searchTerm.isNullOrBlank()

fun FilterInformation?.isSelfRedeem() = this != null && coordinates != null && radius != null

fun FilterInformation?.getDisplayText() =
    if (isSearch()) this?.searchTerm else if (isPredictive()) this?.name else null

fun FilterInformation?.getQueryText() =
    if (isSearch()) this?.searchTerm else if (isSelfRedeem()) this?.searchTerm else null

/**
 * Every predictive filter is also self-redeem, so both branches yield the same "lat,lng" text.
 */
fun FilterInformation?.getCoordinates() =
    if (isPredictive() && this?.coordinates != null) "${this.coordinates?.latitude},${this.coordinates?.longitude}"
    else if (isSelfRedeem() && this?.coordinates != null) "${this.coordinates?.latitude},${this.coordinates?.longitude}"
    else null

fun FilterInformation?.getRadius() =
    if (isPredictive() && this?.radius != null) this.radius
    else if (isSelfRedeem() && this?.radius != null) this.radius
    else null
