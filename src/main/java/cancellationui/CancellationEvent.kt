package cancellationui

/** What the cancellation screen asks of its host. */
sealed class CancellationEvent {
    object NavigateBack : CancellationEvent()
}
