package reactive

import io.reactivex.Observable
import rx.throttleClicks as throttled

/** A click at most every half second, as [rx.throttleClicks]. */
fun <T> Observable<T>.throttleClicks(): Observable<T> = throttled()
