package lifecycleutils

import androidx.lifecycle.LiveData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** The latest item of the stream, followed while the live data is observed (posted to the main thread). */
fun <T> Observable<T>.asLiveData(): LiveData<T> = object : LiveData<T>() {
    private var subscription: Disposable? = null

    override fun onActive() {
        subscription = this@asLiveData.subscribe({ postValue(it) }, { })
    }

    override fun onInactive() {
        subscription?.dispose()
        subscription = null
    }
}
