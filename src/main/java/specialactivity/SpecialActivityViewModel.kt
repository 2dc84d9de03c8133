/*
 * Serves the special-activity web screen. Its state holds a web configuration built from the link
 * that remote config keeps under SPECIAL_ACTIVITY_LINK, and a back press becomes a NavigateBack
 * event for the host.
 */
package specialactivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remoteconfig.AppRemoteConfig
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import specialactivityui.SpecialActivityEvent
import webview.WebViewConfiguration

/** Shows the special activities' web page in the app, until the user closes it. */
class SpecialActivityViewModel(remoteConfig: AppRemoteConfig) : ViewModel() {

    data class SpecialActivityState(val config: WebViewConfiguration? = null)

    /**
     * The link is read once, when the view model is built, so later remote config changes do not
     * reach an open screen.
     */
    private val state = MutableStateFlow(SpecialActivityState(WebViewConfiguration(remoteConfig.getLink(SPECIAL_ACTIVITY_LINK))))
    /**
     * The channel is buffered, so events sent while nothing collects wait in the buffer.
     * receiveAsFlow hands each event to a single collector, once.
     */
    private val events = Channel<SpecialActivityEvent>(Channel.BUFFERED)

    fun state(): StateFlow<SpecialActivityState> = state

    fun events(): Flow<SpecialActivityEvent> = events.receiveAsFlow()

    /**
     * Sends from viewModelScope because send can suspend when the buffer is full.
     */
    fun onBackButtonPressed() {
        viewModelScope.launch { events.send(SpecialActivityEvent.NavigateBack) }
    }

    companion object {
        const val SPECIAL_ACTIVITY_LINK = "specialActivityWebLink"
    }
}
