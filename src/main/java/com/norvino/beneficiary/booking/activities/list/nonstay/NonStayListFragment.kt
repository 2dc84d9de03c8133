/*
 * Shows the voucher's non-stay activities in Compose. The view model's UI state is read as Compose
 * state and mapped, on each recomposition, into the top bar, the two refine-search panels and the
 * list. Its one-off actions are collected in a separate effect and turned into navigation. Every
 * user callback in those models points back at a view model method, so the view model decides what
 * happens and the fragment itself only navigates for the map, the filters and back.
 */
package com.norvino.beneficiary.booking.activities.list.nonstay

import activitylist.ActivityListTopBar.TopBarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import app.activities.nonstay.ActivitiesListNonStay
import app.activities.nonstay.ActivityListNonStayViewModel
import app.activitylist.ActivityListItem
import app.activitylist.ActivityListState
import app.activitylist.NoResultsPromptData
import com.norvino.beneficiary.core.lifecycle.fragment.ComposeFragment
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import com.norvino.smartboxbeneficiary.R
import items.ItemList
import org.koin.androidx.viewmodel.ext.android.viewModel
import refinesearch.RefineSearchState
import uistate.ActivityListNonStayEvent

/**
 * The list of the open voucher's activities (those of a box that are not stays), with its search
 * bar, its refine-search panel, and the way to its map and its filters.
 */
class NonStayListFragment : ComposeFragment<ActivityListNonStayViewModel>() {

    /**
     * Obtained through Koin from the module's viewModel definition and kept for the life of this
     * fragment.
     */
    override val viewModel: ActivityListNonStayViewModel by viewModel()

    @Composable
    override fun FragmentContent() {
        // Collection pauses while the lifecycle is below STARTED, and each new state recomposes
        // the content below.
        val state by viewModel.uiState().collectAsStateWithLifecycle()

        // Keyed on Unit, the collector starts once when the content enters composition and keeps
        // running across recompositions, so each action is handled once; it is cancelled when the
        // content leaves composition.
        LaunchedEffect(Unit) {
            viewModel.actions().collect { event ->
                when (event) {
                    ActivityListNonStayEvent.MapButtonClicked -> findNavController().navigate(NonStayListDirections.toMap())
                    // The filter screen is told it was opened from the list; the map opens it with
                    // ActivityType.Map.
                    ActivityListNonStayEvent.FilterButtonClicked ->
                        findNavController().navigate(NonStayListDirections.toFilterBooking(ActivityType.List))
                    // popBackStack() returns false when there is nothing to pop, as on the graph's
                    // start destination; the host activity is then finished, and the null-safe
                    // call skips that when the fragment is no longer attached.
                    ActivityListNonStayEvent.BackButtonClicked -> if (!findNavController().popBackStack()) activity?.finish()
                    // Their destinations (details, favourites, box options, calendar, place search)
                    // are not in this checkout
                    else -> Unit
                }
            }
        }

        // The criteria may be null; every value taken from them then falls back to null, and
        // hasFilters to false.
        val criteria = state.relevantSearchCriteria
        // Only real activity rows count: with three activities and one loading row, resultCount is
        // 3, while isSearching is true because of the loading row.
        val activities = state.activities.filterIsInstance<ActivityListItem.Activity>()
        // The dates read as start and end joined by " - ", each in its own toString() form.
        // Favourites are enabled when the state says so or when any shown activity has a favourite
        // icon. Reaching the bottom of the list calls refreshActivities(), and the no-results
        // button opens the filters just as the filter button does.
        ActivitiesListNonStay(
            useSampleLocation = true,
            topBarData = TopBarData(
                isLoading = false,
                isCollapsed = false,
                subtitle = criteria?.location?.name,
                resultCount = activities.size,
                dates = criteria?.searchDates?.let { "${it.start} - ${it.end}" },
                location = criteria?.location?.name,
                isSearching = state.activities.any { it is ActivityListItem.Loading },
                hasFilters = criteria?.filters?.isNotEmpty() == true,
                onBackClick = viewModel::onBackButtonClicked,
                onLocationClick = viewModel::onRefineSearchLocationClicked,
                onDatesClick = viewModel::onRefineSearchDateClicked,
                onFilterClick = viewModel::onFilterButtonClicked,
            ),
            refineSearchLocationData = RefineSearchState.LocationOnly(
                isLoading = false,
                location = criteria?.location?.name,
                locationText = R.string.refine_search_location_default,
                onLocationClicked = viewModel::onRefineSearchLocationClicked,
                onLocationDismiss = viewModel::onRefineSearchDismissClicked,
                onLocationSelect = viewModel::onRefineSearchShowResultClicked,
            ),
            refineSearchCompleteData = RefineSearchState.Active(
                isLoading = false,
                location = criteria?.location?.name,
                locationText = R.string.refine_search_location_default,
                label = null,
                labelText = R.string.refine_search_date_default,
                onLabelClicked = viewModel::onRefineSearchDateClicked,
                onLabelDismiss = viewModel::onRefineSearchDismissClicked,
                onDateSelect = viewModel::onRefineSearchDateClicked,
                onSearchClicked = viewModel::onRefineSearchShowResultClicked,
            ),
            data = ActivityListState.NonStay(
                items = ItemList(state.activities),
                isInRetailMode = false,
                isLoading = false,
                didFail = false,
                filtersSelectedCount = criteria?.filters?.size,
                isFavouritesEnabled = state.hasFavorite || activities.any { it.activity.favoriteIcon != null },
                shouldScrollToTop = false,
                noResultsPromptData = NoResultsPromptData(
                    R.string.booking_no_results_title,
                    R.string.booking_no_results_message,
                    R.string.booking_no_results_button,
                ) { viewModel.onFilterButtonClicked() },
                onMapButtonClicked = { viewModel.onMapButtonClicked() },
                onFilterButtonClicked = { viewModel.onFilterButtonClicked() },
                onRefineSearchButtonClicked = { viewModel.onRefineSearchClicked() },
                onActivityClicked = viewModel::onActivityClicked,
                onActivityFavoriteClicked = viewModel::onActivityFavoriteClicked,
                onScrollBottomReached = { viewModel.refreshActivities() },
                onRefineSearchBannerActionClicked = { viewModel.onRefineSearchBannerClicked() },
                onRefineSearchBannerDismissClicked = viewModel::onRefineSearchBannerDismissClicked,
            ),
        )
    }
}
