/*
 * Adds LiveData operators built on MediatorLiveData: a filter, a filter that drops repeats of a
 * derived key, and zips that combine two to six sources into pairs and tuples. Every zip goes
 * through one private helper. The helper stores each source's latest value by position and
 * rebuilds the whole tuple whenever any source emits. The strict zips wait until every slot is
 * non-null, while the nullable ones emit from the first value on. The casts back to the type
 * parameters are unchecked, which the file-wide suppression covers.
 */
@file:Suppress("UNCHECKED_CAST")

package com.norvino.smartboxbeneficiary.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.norvino.smartboxbeneficiary.system.utilities.Quadruple
import com.norvino.smartboxbeneficiary.system.utilities.Quintuple
import com.norvino.smartboxbeneficiary.system.utilities.Sextuple
import kotlin.jvm.internal.Ref

// Marker for "no key seen yet", so the first emission always passes.
private val NO_VALUE = Any()

fun <T> LiveData<T>.distinctUntilChanged(): LiveData<T> {
    return distinctUntilChanged { it }
}

/**
 * Keeps the last key in a Ref box that the filter lambda updates. The box starts at a private
 * marker, so the first item passes even when its key is null. For example, keys 1, 1, 2, 1 let the
 * first, third and fourth items through.
 */
fun <T, K> LiveData<T>.distinctUntilChanged(func: (item: T) -> K): LiveData<T> {
    var b = Ref.ObjectRef<Any?>()
    b.element = NO_VALUE
    return filter { a ->
        var c = func(a)
        if (c != b.element) {
            b.element = c
            true
        } else {
            false
        }
    }
}

/**
 * Items that fail func are dropped, so the result keeps the last value that passed. As with any
 * MediatorLiveData, the source is observed only while the result has active observers.
 */
fun <T> LiveData<T>.filter(func: (T) -> Boolean): LiveData<T> {
    var b = MediatorLiveData<T>()
    b.addSource(this) { a ->
        if (func(a)) {
            b.value = a
        }
    }
    return b
}

/**
 * Emits the latest value of every source each time one of them emits. With [whenAllSet] nothing
 * is emitted while any latest value is still null.
 */
private fun <R> zip(sources: List<LiveData<out Any?>>, whenAllSet: Boolean, combine: (List<Any?>) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    // There is one slot per source, in list order, shared by all the callbacks, and the combine
    // lambdas read the slots by that index.
    val values = arrayOfNulls<Any?>(sources.size)
    sources.forEachIndexed { index, source ->
        result.addSource(source) { value ->
            values[index] = value
            // In strict mode, with a holding 1 and b unset, nothing is emitted; setting b to x
            // gives (1, x), and then setting a to 2 gives (2, x). A source that later emits null
            // empties its slot again, which stops emission.
            if (!whenAllSet || values.all { it != null }) {
                result.value = combine(values.toList())
            }
        }
    }
    return result
}

/**
 * Emits once both sources hold a value, then on every change of either.
 */
fun <A, B> zipLiveData(a: LiveData<out A>, b: LiveData<out B>): LiveData<Pair<A, B>> =
    zip(listOf(a, b), true) { Pair(it[0] as A, it[1] as B) }

fun <A, B, C, D> zipLiveData(
    a: LiveData<out A>,
    b: LiveData<out B>,
    c: LiveData<out C>,
    d: LiveData<out D>
): LiveData<Quadruple<A, B, C, D>> =
    zip(listOf(a, b, c, d), true) { Quadruple(it[0] as A, it[1] as B, it[2] as C, it[3] as D) }

fun <A, B, C, D, E, F> zipLiveData(
    a: LiveData<out A>,
    b: LiveData<out B>,
    c: LiveData<out C>,
    d: LiveData<out D>,
    e: LiveData<out E>,
    f: LiveData<out F>
): LiveData<Sextuple<A, B, C, D, E, F>> =
    zip(listOf(a, b, c, d, e, f), true) {
        Sextuple(it[0] as A, it[1] as B, it[2] as C, it[3] as D, it[4] as E, it[5] as F)
    }

/**
 * The JVM name keeps this from clashing with the top-level two-source zipLiveData, which compiles
 * to the same static signature.
 */
@JvmName("zipLiveDataWith")
fun <A, B> LiveData<out A>.zipLiveData(b: LiveData<out B>): LiveData<Pair<A, B>> =
    zip(listOf(this, b), true) { Pair(it[0] as A, it[1] as B) }

@JvmName("zipLiveDataWith")
fun <A, B, C, D> LiveData<out A>.zipLiveData(
    b: LiveData<out B>,
    c: LiveData<out C>,
    d: LiveData<out D>
): LiveData<Quadruple<A, B, C, D>> =
    zip(listOf(this, b, c, d), true) { Quadruple(it[0] as A, it[1] as B, it[2] as C, it[3] as D) }

/**
 * Emits on every change of any source, with null for a source that has no value yet.
 */
fun <A, B> zipNullableLiveData(a: LiveData<out A>, b: LiveData<out B>): LiveData<Pair<A?, B?>> =
    zip(listOf(a, b), false) { Pair(it[0] as A?, it[1] as B?) }

fun <A, B, C> zipNullableLiveData(
    a: LiveData<out A>,
    b: LiveData<out B>,
    c: LiveData<out C>
): LiveData<Triple<A?, B?, C?>> =
    zip(listOf(a, b, c), false) { Triple(it[0] as A?, it[1] as B?, it[2] as C?) }

fun <A, B, C, D> zipNullableLiveData(
    a: LiveData<out A>,
    b: LiveData<out B>,
    c: LiveData<out C>,
    d: LiveData<out D>
): LiveData<Quadruple<A?, B?, C?, D?>> =
    zip(listOf(a, b, c, d), false) { Quadruple(it[0] as A?, it[1] as B?, it[2] as C?, it[3] as D?) }

fun <A, B, C, D, E> zipNullableLiveData(
    a: LiveData<out A>,
    b: LiveData<out B>,
    c: LiveData<out C>,
    d: LiveData<out D>,
    e: LiveData<out E>
): LiveData<Quintuple<A?, B?, C?, D?, E?>> =
    zip(listOf(a, b, c, d, e), false) {
        Quintuple(it[0] as A?, it[1] as B?, it[2] as C?, it[3] as D?, it[4] as E?)
    }

@JvmName("zipNullableLiveDataWith")
fun <A, B> LiveData<out A>.zipNullableLiveData(b: LiveData<out B>): LiveData<Pair<A?, B?>> =
    zip(listOf(this, b), false) { Pair(it[0] as A?, it[1] as B?) }

@JvmName("zipNullableLiveDataWith")
fun <A, B, C> LiveData<out A>.zipNullableLiveData(
    b: LiveData<out B>,
    c: LiveData<out C>
): LiveData<Triple<A?, B?, C?>> =
    zip(listOf(this, b, c), false) { Triple(it[0] as A?, it[1] as B?, it[2] as C?) }

@JvmName("zipNullableLiveDataWith")
fun <A, B, C, D> LiveData<out A>.zipNullableLiveData(
    b: LiveData<out B>,
    c: LiveData<out C>,
    d: LiveData<out D>
): LiveData<Quadruple<A?, B?, C?, D?>> =
    zip(listOf(this, b, c, d), false) { Quadruple(it[0] as A?, it[1] as B?, it[2] as C?, it[3] as D?) }
