package cancellation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remoteconfig.AppRemoteConfig
import cancellationui.CancellationEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Opens the cancellation conditions page in the device's browser, showing a loading state until
 * it is handed over, then leaves the screen.
 */
class CancellationViewModel(
    private val context: Context,
    private val remoteConfig: AppRemoteConfig,
) : ViewModel() {

    data class CancellationState(val isLoading: Boolean = true)

    private val state = MutableStateFlow(CancellationState())
    private val events = Channel<CancellationEvent>(Channel.BUFFERED)

    init {
        viewModelScope.launch {
            val address = remoteConfig.getLink(CANCELLATION_LINK)
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                // No browser: the screen is left all the same
            }
            state.value = CancellationState(isLoading = false)
            events.send(CancellationEvent.NavigateBack)
        }
    }

    fun state(): StateFlow<CancellationState> = state

    /** Each event reaches the screen once, even when it comes before the screen listens. */
    fun events(): Flow<CancellationEvent> = events.receiveAsFlow()

    companion object {
        const val CANCELLATION_LINK = "cancellationConditionsWebLink"
    }
}
