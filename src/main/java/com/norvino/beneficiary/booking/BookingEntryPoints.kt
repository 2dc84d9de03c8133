package com.norvino.beneficiary.booking

/**
 * The screen a flow opens the booking part on, handed on as a navigation argument.
 */
enum class BookingEntryPoints {
    EXPERIENCE_LIST_NON_STAY
}
