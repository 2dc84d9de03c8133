/*
 * Hosts the booking filter screen in a Compose-based fragment and links it to a Koin-provided view
 * model. Once the view exists, onViewCreated starts the view model with the filters passed as
 * navigation arguments. The composable content draws the screen from the collected UI state and
 * sends each user tap to a view-model callback. A separate collector watches view-model actions
 * and leaves the screen when filters are applied.
 */
package com.norvino.beneficiary.booking.activities.filters

import android.os.Bundle
import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.norvino.beneficiary.core.lifecycle.fragment.ComposeFragment

import filtersstate.FiltersBookingAction
import filtersstate.FiltersBookingState

import filterscreen.FiltersBookingNavArgs
import filterscreen.FiltersBookingScreen
import booking.activities.filters.FiltersBookingViewModel

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.androidx.viewmodel.ext.android.viewModel

class FiltersBookingFragment : ComposeFragment<FiltersBookingViewModel>() {

    override val viewModel: FiltersBookingViewModel by viewModel()
    /**
     * Read lazily from the fragment's arguments, so it is first resolved in onViewCreated.
     */
    private val navArgs by navArgs<FiltersBookingNavArgs>()

    @Composable
    override fun FragmentContent() {
        // Collection pauses while the lifecycle is below STARTED, so updates stop when the
        // fragment is not visible.
        val state = viewModel.uiState().collectAsStateWithLifecycle()
        // The Unit key starts the collector once per entry into composition, and launchIn(this)
        // cancels it when this content leaves.
        LaunchedEffect(Unit) {
            // Applying the filters leaves the screen, finishing the activity when navigation can't handle it
            viewModel.actions().onEach {
                // popBackStack returns false when there is nothing to pop; every action other than
                // apply is ignored here.
                if (it == FiltersBookingAction.ApplyFiltersAction && !findNavController().popBackStack()) {
                    activity?.finish()
                }
            }.flowOn(EmptyCoroutineContext).launchIn(this)
        }

        with(state.unwrapState()) {
            FiltersBookingScreen(
                typeFilterOptions = typeFilterOptions,
                timeSlotFilterOptions = timeSlotFilterOptions,
                visibleTypeNumber = visibleTypeNumber,
                onFilterClicked = viewModel::onFilterOptionClicked,
                onMoreTypesClicked = viewModel::onExpandedButtonClicked,
                onResetFiltersClicked = viewModel::onResetButtonClicked,
                onCloseFiltersClicked = viewModel::onCloseButtonClicked,
                onApplyFiltersClicked = viewModel::onApplyButtonClicked
            )
        }
    }

    /**
     * Reading value during composition makes the screen recompose on each new state.
     */
    private fun State<FiltersBookingState>.unwrapState() = value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, so the view model is started again with the same
        // filters whenever the view is recreated.
        viewModel.start(navArgs.filters())
    }
}
