package rx

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/** A click at most every [CLICK_WINDOW_MS]: a double tap counts once. */
fun <T> Observable<T>.throttleClicks(): Observable<T> = throttleFirst(CLICK_WINDOW_MS, TimeUnit.MILLISECONDS)

const val CLICK_WINDOW_MS = 500L
