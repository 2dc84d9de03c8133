package com.norvino.beneficiary.common_ui.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import events.UiEvent
import kf.StatePersistence
import kf.bind

/**
 * A fragment whose view is a ViewBinding ([binding], null outside the view's life) and which
 * renders each state of its [presenter]; the presenter is started with the fragment and keeps its
 * state across a recreation.
 */
abstract class BaseViewBindingFragment<Binding, State> : Fragment() {

    private var viewBinding: Binding? = null

    open val binding: Binding?
        get() = viewBinding

    /** The presenter whose states this screen renders; without one nothing is rendered. */
    protected open val presenter: StatePersistence<State>?
        get() = null

    protected abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): Binding

    protected abstract fun render(state: State)

    /** The analytics screen that a rendered state shows; null for none. */
    protected open fun resolveEvent(state: State): UiEvent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { presenter?.restore(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val created = createBinding(inflater, container)
        viewBinding = created
        return (created as ViewBinding).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(viewLifecycleOwner, presenter) { state, _ ->
            render(state)
            resolveEvent(state)?.let { Log.d(javaClass.simpleName, "screen: $it") }
        }
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        presenter?.save(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        viewBinding = null
        super.onDestroyView()
    }
}
