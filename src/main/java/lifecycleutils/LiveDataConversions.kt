package lifecycleutils

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable

/**
 * The stream as LiveData: subscribed while observed, keeping the latest value.
 */
fun <T> Observable<T>.asLiveData(): LiveData<T> =
    LiveDataReactiveStreams.fromPublisher(toFlowable(BackpressureStrategy.LATEST))
