/*
 * Merges several LiveData sources into one that emits a Pair or Tuple7 of their latest values.
 * Each combine function keeps one Ref holder per source. Each source callback stores its value in
 * its holder and calls the matching helper, which publishes only when every holder is non-null.
 * After that, any later emission from any source republishes together with the other sources' last
 * values.
 */
package app.checkout.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata.updateValue
import com.norvino.beneficiary.data.vouchers.legacy.utils.Tuple7
import kotlin.jvm.internal.Ref

fun <A, B> combine(
    data: LiveData<A>,
    data1: LiveData<B>,
): LiveData<kotlin.Pair<A, B>> {
    val c = MediatorLiveData<kotlin.Pair<A, B>>()
    val a = Ref.ObjectRef<A?>()
    val b = Ref.ObjectRef<B?>()
    // For example, if data emits 1 while data1 has not emitted yet, nothing is published; data1
    // then emits "x" and (1, "x") is published; a later 2 from data publishes (2, "x").
    c.addSource(data) { x -> a.element = x
        setPairIfReady(a, b, c) }
    c.addSource(data1) { x -> b.element = x
        setPairIfReady(a, b, c) }
    return c
}

fun <A, B, C, D, E, F, G> combineSeven(
    data: LiveData<A>,
    data1: LiveData<B>,
    data2: LiveData<C>,
    data3: LiveData<D>,
    data4: LiveData<E>,
    data5: LiveData<F>,
    data6: LiveData<G>,
): LiveData<Tuple7<A, B, C, D, E, F, G>> {
    var h = MediatorLiveData<Tuple7<A, B, C, D, E, F, G>>()
    var a = Ref.ObjectRef<A?>()
    var b = Ref.ObjectRef<B?>()
    var c = Ref.ObjectRef<C?>()
    var d = Ref.ObjectRef<D?>()
    var e = Ref.ObjectRef<E?>()
    var f = Ref.ObjectRef<F?>()
    var g = Ref.ObjectRef<G?>()
    h.addSource(data) { x -> a.element = x
        setSevenIfReady(a, b, c, d, e, f, g, h) }
    h.addSource(data1) { x -> b.element = x
        setSevenIfReady(a, b, c, d, e, f, g, h) }
    h.addSource(data2) { x -> c.element = x
        setSevenIfReady(a, b, c, d, e, f, g, h) }
    h.addSource(data3) { x -> d.element = x
        setSevenIfReady(a, b, c, d, e, f, g, h) }
    h.addSource(data4) { x -> e.element = x
        setSevenIfReady(a, b, c, d, e, f, g, h) }
    h.addSource(data5) { x -> f.element = x
        setSevenIfReady(a, b, c, d, e, f, g, h) }
    h.addSource(data6) { x -> g.element = x
        setSevenIfReady(a, b, c, d, e, f, g, h) }
    return h
}

private fun <A, B, C, D, E, F, G> setSevenIfReady(
    a: Ref.ObjectRef<A?>,
    b: Ref.ObjectRef<B?>,
    c: Ref.ObjectRef<C?>,
    d: Ref.ObjectRef<D?>,
    e: Ref.ObjectRef<E?>,
    f: Ref.ObjectRef<F?>,
    g: Ref.ObjectRef<G?>,
    result: MediatorLiveData<Tuple7<A, B, C, D, E, F, G>>,
) {
    var a2 = a.element
    var b2 = b.element
    var c2 = c.element
    var d2 = d.element
    var e2 = e.element
    var f2 = f.element
    var g2 = g.element
    // A source that emits null clears its holder, so nothing is published until it emits a
    // non-null value again; until then the combined LiveData keeps its previous tuple.
    if (a2 != null && b2 != null && c2 != null && d2 != null && e2 != null &&
        f2 != null && g2 != null) {
        result.value = Tuple7(a2, b2, c2, d2, e2, f2, g2)
    }
}

private fun <A, B> setPairIfReady(
    a: Ref.ObjectRef<A?>,
    b: Ref.ObjectRef<B?>,
    result: MediatorLiveData<kotlin.Pair<A, B>>,
) {
    var a2 = a.element
    var b2 = b.element
    if (a2 != null && b2 != null) {
        result.updateValue(Pair(a2, b2))
    }
}
