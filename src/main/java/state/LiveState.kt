package state

/**
 * The events a checkout view model sends its screen (through its StateHolder), which the screen's
 * behaviour (ScreenEventHandler) turns into navigation.
 */
sealed class LiveState {
    /** Nothing to do. */
    object NoOp : LiveState()

    object NoAction : LiveState()

    object Back : LiveState()

    object Finish : LiveState()

    object Home : LiveState()

    object Settings : LiveState()

    object Help : LiveState()

    object Profile : LiveState()

    object Support : LiveState()

    object Unhandled : LiveState()

    object Placeholder : LiveState()

    class Detail(val id: String) : LiveState()

    /** The booking's details are kept: on to the billing details. */
    class ConfirmBooking : LiveState()

    /** A booking with nothing to pay: on to the review without billing. */
    class EditBooking : LiveState()

    /** The billing details are kept: on to the review. */
    class ReviewClicked : LiveState()

    /** The checkout is over: back to the home screen. */
    object HomeScreen : LiveState()
}
