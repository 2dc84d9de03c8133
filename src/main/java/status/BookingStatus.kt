package status

/** What the success screen tells of a booking: confirmed, waiting for the partner, or neither. */
enum class BookingStatus { Pending, Confirmed, Other }
