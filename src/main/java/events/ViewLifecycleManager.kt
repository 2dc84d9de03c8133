package events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import requests.RefreshRequest

/**
 * Hands the requests that a screen sends to the presenters that listen for them.
 */
class ViewLifecycleManager {
    private val mutableRequests = MutableSharedFlow<RefreshRequest>(extraBufferCapacity = 1)
    val requests: SharedFlow<RefreshRequest> = mutableRequests

    fun send(request: RefreshRequest) {
        mutableRequests.tryEmit(request)
    }
}
