/*
 * Base for the app's Android view models. It keeps the latest NorvinoState handed in through
 * updateState and exposes action and error streams as read-only LiveData over holders that only
 * subclasses can write. It also disposes the collected Rx subscriptions when the view model is
 * cleared. Subclasses must implement saving and restoring instance state.
 */
package com.norvino.smartboxbeneficiary.views.base.viewmodels

import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.views.base.Action

import io.reactivex.disposables.CompositeDisposable

abstract class BaseNorvinoViewModel(application: Application) : AndroidViewModel(application) {

    protected val actionLive = MutableLiveData<Action>()
    /**
     * Stays null until the first updateState call, so subclasses reading it must handle null.
     */
    var currentState: NorvinoState? = null
        protected set

    protected val errorLive = MutableLiveData<AppError>()
    /**
     * Subscriptions added here stay alive until onCleared disposes them all.
     */
    val disposables = CompositeDisposable()

    /**
     * Throws ClassCastException if the Application is not a NorvinoApplication.
     */
    private val norvinoApplication: NorvinoApplication
        get() = getApplication<Application>() as NorvinoApplication

    /**
     * Only records the state; an override that skips super leaves currentState stale.
     */
    open fun updateState(newState: NorvinoState) {
        currentState = newState
    }

    abstract fun saveInstanceState(savedInstanceState: Bundle?)

    abstract fun restoreInstanceState(savedInstanceState: Bundle?)

    val applicationContext: Context
        get() = norvinoApplication.applicationContext

    override fun onCleared() {
        super.onCleared()

        if (!disposables.isDisposed)
            disposables.dispose()
    }

    val actions: LiveData<Action>
        get() = actionLive
    val error: LiveData<AppError>
        get() = errorLive

    companion object {
        const val TAG = "BaseNorvinoViewModel"
    }
}
