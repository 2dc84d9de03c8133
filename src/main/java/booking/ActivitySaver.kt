/*
 * Passes the selected activity to the repository's saveFridayStatus and does nothing else.
 */
package booking

import activity.ActivityListing

class ActivitySaver(
    private val activityRepository: BookingRepository
) {
    fun saveActivity(activity: ActivityListing.SelectedActivity) {
        activityRepository.saveFridayStatus(activity)
    }
}
