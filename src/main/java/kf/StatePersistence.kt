package kf

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * A presenter or view model that holds a screen's state: the screen renders each state it
 * emits, starts it when the screen starts, and lets it keep its state across a recreation.
 */
interface StatePersistence<S> {
    val state: LiveData<S>
    fun start() {}
    fun save(outState: Bundle) {}
    fun restore(savedState: Bundle) {}
}

/**
 * Renders each state of [presenter] while [owner] is started, with the state rendered before it
 * (null the first time). Without a presenter nothing is rendered.
 */
fun <S> bind(owner: LifecycleOwner, presenter: StatePersistence<S>?, render: (S, S?) -> Unit) {
    var previous: S? = null
    presenter?.state?.observe(owner) { state ->
        render(state, previous)
        previous = state
    }
}
