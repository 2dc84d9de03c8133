/*
 * Builds ViewModels by calling the given creator on each create request, ignoring the requested
 * class and casting the result without a check.
 */
package app.checkout.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.ActionCallback

class CreatorViewModelFactory<T>(
    private val creator: ActionCallback<out T>,
) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return creator.invoke() as T
    }
}
