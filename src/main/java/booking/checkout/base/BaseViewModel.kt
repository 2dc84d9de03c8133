package booking.checkout.base

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import state.ScreenState

/**
 * The view model of a checkout screen: the screen's state as last told, the errors it shows, and
 * the subscriptions it drops when it goes.
 */
abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val disposables = CompositeDisposable()

    private var screenState: ScreenState? = null

    /** The errors for the screen to show, each once. */
    protected val errorEvents = SingleLiveEvent<AppError>()

    fun errors(): LiveData<AppError> = errorEvents

    open fun onStateUpdate(newState: ScreenState) {
        screenState = newState
    }

    fun currentState(): ScreenState? = screenState

    open fun saveInstanceState(bundle: Bundle?) {}

    open fun restoreInstanceState(bundle: Bundle?) {}

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
