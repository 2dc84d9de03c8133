/*
 * Returns a ViewModel of the reified type scoped to this fragment; a factory built from the
 * creator is used only when a creator is passed.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory

inline fun <reified T : ViewModel> Fragment.getViewModel(noinline creator: (() -> T)? = null): T {
    // With no creator, the provider's default factory must be able to build T by itself.
    return if (creator == null)
        ViewModelProviders.of(this).get(T::class.java)
    else
        ViewModelProviders.of(this, BaseViewModelFactory(creator)).get(T::class.java!!)
}
