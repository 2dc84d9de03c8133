package confirmation

/** Whether a stay is confirmed as soon as it is booked, or the partner has to confirm it. */
sealed class ConfirmationStatus {
    object Instant : ConfirmationStatus()
    object ConfirmationRequired : ConfirmationStatus()
}
