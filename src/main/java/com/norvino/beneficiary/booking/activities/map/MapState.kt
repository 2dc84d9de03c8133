package com.norvino.beneficiary.booking.activities.map

/**
 * MapState
 *
 * Representation of all the different states that the map fragment can be in.
 */
sealed interface MapState {
    /**
     * Ready
     *
     * The map is ready to interact
     */
    object Ready : MapState

    /**
     * Empty
     *
     * There are no activities available for given filters.
     */
    object Empty : MapState

    /**
     * Offline
     *
     * When the internet connection is not available.
     */
    object Offline : MapState

    /**
     * Idle
     *
     * When the activity under the pin is in its initial state.
     */
    object Idle : MapState

    /**
     * Dismissed
     *
     * When the activity under the pin is dismissed by the user.
     */
    object Dismissed : MapState

    /**
     * Error
     *
     * When running into an unexpected error while loading the map activities.
     */
    object Error : MapState

    /**
    * Closed
    *
    * When the user closes the bottom sheet.
    */
    object Closed : MapState

    /**
     * Refreshing
     *
     * When the user is manually requesting a new list of activities.
     */
    object Refreshing : MapState

    /**
     * Loading
     *
     *  Whether the map is currently loading.
     */
    data class IsLoading(val isLoading: Boolean) : MapState
}
