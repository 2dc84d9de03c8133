/*
 * Keeps the user details form state in a StateFlow and offers a SharedFlow for navigation events.
 * updateCode replaces only the country code and leaves every other field as it was.
 */
package booking.user

import androidx.lifecycle.ViewModel
import userdetailsmodel.NavigationEvent as UserDetailsEvent
import fo.UserDetailsState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class UserDetailsViewModel : ViewModel() {

    private val state: MutableStateFlow<UserDetailsState> = MutableStateFlow(UserDetailsState())
    val stateFlow: StateFlow<UserDetailsState> = state

    /**
     * With default settings nothing is replayed, so an event emitted while no collector is active
     * is lost.
     */
    private val events: MutableSharedFlow<UserDetailsEvent> = MutableSharedFlow()
    val eventFlow: SharedFlow<UserDetailsEvent> = events

    fun updateCode(code: String) {

        // update repeats the copy if the state changed in between, so concurrent changes are not
        // overwritten.
        state.update {

            it.copy(countryISOCode = code)

        }

    }

}
