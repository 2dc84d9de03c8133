package app.voucher

/** Where a booked experience stands: confirmed, waiting (for the partner or a payment), or unknown. */
enum class ExperienceStatus {
    CONFIRMED,
    PENDING,
    UNKNOWN
}
