package base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A view model with one state [S], which its screen collects, and one-off events [E] (navigation,
 * actions), which its screen reacts to once each.
 */
abstract class BaseViewModel<S, E>(initialState: S) : ViewModel() {

    protected val stateFlow: MutableStateFlow<S> = MutableStateFlow(initialState)
    protected val eventFlow: MutableSharedFlow<E> = MutableSharedFlow()

    fun uiState(): StateFlow<S> = stateFlow

    fun actions(): SharedFlow<E> = eventFlow
}
