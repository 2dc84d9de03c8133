package app.experience

import app.voucher.ExperienceStatus
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

/**
 * A booked experience: its dates, whether and until when it can be cancelled, and its status
 * (mapped, and as the backend gave it).
 */
data class BookingDetails2(
    val isCancellable: Boolean,
    val dateFrom: LocalDate,
    val dateTo: LocalDate?,
    val status: ExperienceStatus,
    val experienceStatus: String,
    val cancellationPolicyDays: Int? = null,
    val cancellableUntilDate: LocalDateTime?
)
