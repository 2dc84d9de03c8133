package com.norvino.beneficiary.core.lifecycle.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * A screen without a view model: it shows its binding, which it holds while its view lives.
 */
abstract class StatelessFragment<B : ViewBinding> : Fragment() {

    private var viewBinding: B? = null

    /**
     * Readable from onCreateView to onDestroyView.
     */
    protected val binding: B
        get() = checkNotNull(viewBinding) { "The binding of $this is read outside its view's life" }

    /**
     * Whether the screen shows its hints.
     */
    abstract fun shouldShowHints(): Boolean

    protected abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): B

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createBinding(inflater, container).also { viewBinding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }
}
