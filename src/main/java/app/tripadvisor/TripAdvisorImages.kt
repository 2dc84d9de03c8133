package app.tripadvisor

/** TripAdvisor's rating images, by rating ("1" to "5"). */
data class TripAdvisorImages(val images: Map<String, String> = emptyMap())
