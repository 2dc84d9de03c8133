package com.norvino.beneficiary.domain.booking.activity.model

/**
 * How the activities of a search are viewed; [type] is the view type the search is saved with.
 */
enum class ActivityType(val type: String) {
    List("list"),
    Map("map")
}
