/*
 * Base ViewModel that gives subclasses a shared disposable container, disposed when the ViewModel
 * is cleared, plus typed access to the application and its context.
 */
package com.norvino.smartboxbeneficiary.views.base.viewmodels

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

import com.norvino.smartboxbeneficiary.NorvinoApplication

import io.reactivex.disposables.CompositeDisposable

abstract class NorvinoViewModel constructor(application: Application): AndroidViewModel(application) {

    /**
     * Subscriptions added here end in onCleared. Once the container is disposed, anything added
     * afterwards is disposed at once.
     */
    protected val disposables = CompositeDisposable()

    val norvinoApplication: NorvinoApplication get() = super.getApplication()
    val applicationContext: Context get() = norvinoApplication.applicationContext

    override fun onCleared() {
        super.onCleared()
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

}
