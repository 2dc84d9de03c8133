package com.norvino.beneficiary.core.lifecycle.fragment

import com.norvino.beneficiary.common_ui.base.BaseViewBindingFragment
import kf.StatePersistence

/**
 * A [BaseViewBindingFragment] whose presenter is its view model, and whose [binding] is there
 * (not null) from its view's creation to its destruction.
 */
abstract class StatefulFragment<Binding, ViewModel : StatePersistence<State>, State> :
    BaseViewBindingFragment<Binding, State>() {

    abstract val viewModel: ViewModel

    override val presenter: StatePersistence<State>
        get() = viewModel

    override val binding: Binding
        get() = checkNotNull(super.binding) { "no view" }
}
