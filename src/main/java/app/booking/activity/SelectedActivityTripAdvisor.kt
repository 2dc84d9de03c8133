package app.booking.activity

import tripadvisor.TripAdvisorImages

/**
 * Loads the TripAdvisor data shown with the selected activity.
 */
suspend fun BookingActivitiesRepositoryImpl.selectedActivityTripAdvisor(): TripAdvisorImages = bookingSummary()
