package lq

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import kf.StatePersistence
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * A view model whose state is a flow ([stateFlow], null until its first state) that the screen
 * renders.
 */
abstract class BaseViewModel<S : Any> : ViewModel(), StatePersistence<S> {

    protected val stateFlow = MutableStateFlow<S?>(null)

    override val state: LiveData<S> = stateFlow.filterNotNull().asLiveData()
}
