/*
 * Shows a special-activity web page inside a wrapper that takes a configuration, a top bar and a
 * loading indicator, all driven by a Koin-provided view model. The view model's state supplies the
 * configuration, and its events control navigation. The close button only calls the view model's
 * onBackButtonPressed. The screen is left solely when a NavigateBack event arrives and the
 * collector pops the back stack.
 */
package com.norvino.beneficiary.booking.activities.webview.special_activity

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import com.norvino.beneficiary.core.lifecycle.fragment.ComposeFragment
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import specialactivity.SpecialActivityViewModel
import specialactivityui.SpecialActivityEvent
import theme.AppTheme
import webview.WebView

class SpecialActivityWebViewFragment : ComposeFragment<SpecialActivityViewModel>() {
    /**
     * Resolved lazily through Koin and kept in this fragment's ViewModelStore, so it survives
     * configuration changes.
     */
    override val viewModel by viewModel<SpecialActivityViewModel>()

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun FragmentContent() {
        // Collection pauses while the fragment's lifecycle is below started and resumes with the
        // latest value.
        val state by viewModel.state().collectAsStateWithLifecycle()
        val events = viewModel.events()

        // Leaves the screen when the view model asks to navigate back
        LaunchedEffect(Unit) {
            // Keyed on Unit, this runs once per entry into composition and is cancelled on leaving
            // it, so back events are not handled twice on recomposition.
            events
                .onEach { event ->
                    if (event == SpecialActivityEvent.NavigateBack) {
                        findNavController().popBackStack()
                    }
                }
                .flowOn(EmptyCoroutineContext)
                .launchIn(this)
        }

        // While config is null nothing is drawn, not even the progress indicator, which only
        // appears inside the web view wrapper.
        state.config?.let { wrappedWebViewConfiguration ->
            WebView(
                configuration = wrappedWebViewConfiguration,
                topBar = {
                    TopAppBar(
                        title = {},
                        actions = {
                            IconButton(onClick = viewModel::onBackButtonPressed) {
                                // The title slot is empty, so this close icon is the bar's only
                                // visible content.
                                Icon(imageVector = Icons.Default.Close, contentDescription = null)
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = AppTheme.background),
                    )
                },
                loadingContent = { CircularProgressIndicator() },
            )
        }
    }
}
