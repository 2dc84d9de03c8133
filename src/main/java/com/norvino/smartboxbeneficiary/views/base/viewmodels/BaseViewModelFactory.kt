package com.norvino.smartboxbeneficiary.views.base.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory that creates ViewModels through a lambda creator.
 */
class BaseViewModelFactory<out T>(val creator: () -> T) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored. If creator returns another type, the cast fails only where the result
     * is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>) : VM = creator() as VM
}
