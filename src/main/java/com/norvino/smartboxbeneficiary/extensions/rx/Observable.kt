package com.norvino.smartboxbeneficiary.extensions.rx

import com.norvino.smartboxbeneficiary.extensions.views.CLICK_THROTTLE
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Passes the first item, then drops items until duration ms have passed. The window is timed on
 * the main thread.
 */
fun <T> Observable<T>.throttle(duration: Long = CLICK_THROTTLE): Observable<T> =
    throttleFirst(duration, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())

/**
 * As throttle, with each item turned into Unit.
 */
fun <T> Observable<T>.throttleUnit(): Observable<Unit> = throttle().map { Unit }

fun <T> Observable<T>.subscribeOnIO(): Observable<T> = subscribeOn(Schedulers.io())

fun <T> Single<T>.subscribeOnIO(): Single<T> = subscribeOn(Schedulers.io())

fun Completable.subscribeOnIO(): Completable = subscribeOn(Schedulers.io())

fun <T> Observable<T>.observeOnMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.observeOnMain(): Single<T> = observeOn(AndroidSchedulers.mainThread())

fun Completable.observeOnMain(): Completable = observeOn(AndroidSchedulers.mainThread())
