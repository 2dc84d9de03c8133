package analytics

import activity.ActivityListing
import booking.BookingRepository

/** Tells the search service which activities of the map the user was shown (a tapped spot's). */
class SendBiMapHighlightedUseCase(private val repository: BookingRepository) {
    suspend operator fun invoke(activities: List<ActivityListing.ActivityListItem>) = repository.saveActivities(activities)
}
