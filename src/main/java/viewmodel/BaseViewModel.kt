package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import di.DispatcherProvider
import kf.StatePersistence
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A view model whose state the screen renders (see [StatePersistence]); one-off events, such as an
 * error to show, go out once each through [events].
 */
abstract class BaseViewModel<S>(
    application: Application,
    private val dispatcherProvider: DispatcherProvider
) : AndroidViewModel(application), StatePersistence<S> {

    protected val mutableState = MutableLiveData<S>()
    override val state: LiveData<S> get() = mutableState

    private val mutableEvents = MutableLiveData<S>()
    val events: LiveData<S> get() = mutableEvents

    protected val ioDispatcher: CoroutineDispatcher get() = dispatcherProvider.io

    protected fun launch(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(dispatcherProvider.main, block = block)

    protected fun currentState(): S? = mutableState.value

    protected fun updateState(target: MutableLiveData<S>, state: S) {
        target.value = state
    }

    /** Keeps (or sets) [state] and sends [event] to the screen. */
    protected fun dispatch(state: S?, event: S) {
        if (state != null) mutableState.value = state
        mutableEvents.value = event
    }
}
