package specialactivityui

/** What the special-activity screen asks of its host. */
sealed class SpecialActivityEvent {
    object NavigateBack : SpecialActivityEvent()
}
