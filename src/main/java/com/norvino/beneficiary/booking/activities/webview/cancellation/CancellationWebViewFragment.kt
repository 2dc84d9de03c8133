/*
 * Shows a loading screen for a cancellation flow and leaves it when the Koin-provided view model
 * emits a back event. State is collected with lifecycle awareness, while events are collected in a
 * coroutine bound to this composition.
 */
package com.norvino.beneficiary.booking.activities.webview.cancellation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import cancellation.CancellationViewModel
import cancellationui.CancellationEvent
import com.norvino.beneficiary.core.lifecycle.fragment.ComposeFragment
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import loading.LoadingScreen
import org.koin.androidx.viewmodel.ext.android.viewModel

class CancellationWebViewFragment : ComposeFragment<CancellationViewModel>() {
    override val viewModel by viewModel<CancellationViewModel>()

    @Composable
    override fun FragmentContent() {
        val state by viewModel.state().collectAsStateWithLifecycle()
        val events = viewModel.events()

        // Leaves the screen when the view model asks to navigate back
        LaunchedEffect(Unit) {
            // The Unit key starts this collection once, when the content enters composition, and
            // cancels it when the content leaves; other event types are ignored.
            events
                .onEach { event ->
                    if (event == CancellationEvent.NavigateBack) {
                        findNavController().popBackStack()
                    }
                }
                .flowOn(EmptyCoroutineContext)
                .launchIn(this)
        }

        // When the state is not loading, this fragment draws nothing.
        if (state.isLoading) {
            LoadingScreen()
        }
    }
}
