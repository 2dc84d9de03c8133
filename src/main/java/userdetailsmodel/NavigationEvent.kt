package userdetailsmodel

/** Where the user details form asks its host to go. */
sealed class NavigationEvent {
    object NavigateBack : NavigationEvent()
}
