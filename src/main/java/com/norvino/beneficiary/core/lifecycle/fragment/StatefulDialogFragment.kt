package com.norvino.beneficiary.core.lifecycle.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import kf.StatePersistence
import kf.bind

/**
 * A dialog whose view is a ViewBinding ([binding], there from its view's creation to its
 * destruction) and which renders each state of its [viewModel] while it is started.
 */
abstract class StatefulDialogFragment<Binding : ViewBinding, ViewModel : StatePersistence<State>, State> :
    DialogFragment() {

    abstract val viewModel: ViewModel

    private var viewBinding: Binding? = null

    protected val binding: Binding
        get() = checkNotNull(viewBinding) { "no view" }

    protected abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): Binding

    protected abstract fun render(state: State)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateBinding(inflater, container).also { viewBinding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(viewLifecycleOwner, viewModel) { state, _ -> render(state) }
    }

    override fun onStart() {
        super.onStart()
        viewModel.start()
    }

    override fun onDestroyView() {
        viewBinding = null
        super.onDestroyView()
    }
}
