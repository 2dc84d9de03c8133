package com.norvino.beneficiary.common_ui.base

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import kf.StatePersistence
import kf.bind

/**
 * An activity with a toolbar (its title, and a navigation click that goes back) that renders each
 * state of its [viewModel]; the view model is started with the activity and keeps its state
 * across a recreation.
 */
abstract class BaseStateToolbarActivity<Binding, ViewModel : StatePersistence<State>, State> : AppCompatActivity() {

    protected abstract val rootView: View?
    protected abstract val toolbar: Toolbar
    protected abstract val viewModel: ViewModel?

    protected abstract fun render(state: State)

    /** The title shown from the start; 0 for none. */
    @StringRes
    protected open fun getTitleRes(): Int = 0

    protected open fun onNavigationClick() {
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView?.let { setContentView(it) }
        toolbar.setNavigationOnClickListener { onNavigationClick() }
        getTitleRes().takeIf { it != 0 }?.let { setToolbarTitle(it) }
        savedInstanceState?.let { viewModel?.restore(it) }
        bind(this, viewModel) { state, _ -> render(state) }
    }

    override fun onStart() {
        super.onStart()
        viewModel?.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        viewModel?.save(outState)
        super.onSaveInstanceState(outState)
    }

    fun setToolbarTitle(@StringRes titleRes: Int) = setToolbarTitle(getString(titleRes))

    fun setToolbarTitle(title: String) {
        toolbar.title = title
    }
}
