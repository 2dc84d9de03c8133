/*
 * Renders the non-stay activity list screen from caller-supplied state. A Scaffold puts a MapUi
 * built from the top-bar data on top and the NonStayList below it. A RefineSearch panel sits
 * beside the Scaffold inside the same Surface, and the boolean parameter chooses which of two
 * refine-search states it gets.
 */
package app.activities.nonstay

import app.activitylist.ActivityListState
import activitylist.ActivityListTopBar.TopBarData
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import map.MapUi
import map.MapUiState
import nonstaylist.NonStayList
import refinesearch.RefineSearch
import refinesearch.RefineSearchState

/**
 * Fixed TopBarData built from literals, with four empty lambdas for its callbacks.
 */
private val sampleTopBarData =
    TopBarData(
        false,
        false,
        "Paris",
        1414,
        null,
        null,
        false,
        true,
        {},
        {},
        {},
        {}
    )

/**
 * Fixed refine-search states built from literals and empty lambdas, one for each variant the
 * screen can show.
 */
private val sampleRefineSearchLocationData =
    RefineSearchState.LocationOnly(
        false,
        "Anywhere",
        51413,
        {},
        {},
        {},
    )

private val sampleRefineSearchCompleteData =
    RefineSearchState.Active(
        false,
        "Anywhere",
        51413,
        null,
        null,
        {},
        {},
        {},
        {}
    )

@Composable
fun ActivitiesListNonStay(
    useSampleLocation: Boolean,
    topBarData: TopBarData,
    refineSearchLocationData: RefineSearchState.LocationOnly,
    refineSearchCompleteData: RefineSearchState.Active,
    data: ActivityListState.NonStay,
) {
    Surface {
        // MapUiState takes its fields by position, so its order must match its constructor. The
        // collapsed flag is inverted, and a null subtitle becomes an empty string. The four
        // callbacks are passed through unchanged.
        Scaffold(
            topBar = {
                MapUi(
                    MapUiState(
                        topBarData.isLoading,
                        !topBarData.isCollapsed,
                        topBarData.subtitle ?: "",
                        topBarData.dates,
                        topBarData.isSearching,
                        topBarData.location,
                        topBarData.resultCount,
                        topBarData.hasFilters,
                    ),
                    topBarData.onBackClick,
                    topBarData.onLocationClick,
                    topBarData.onDatesClick,
                    topBarData.onFilterClick,
                )
            },
        ) { paddingValues ->
            Box(
                modifier = Modifier.padding(paddingValues),
            ) {
                // The Box applies the Scaffold's padding, so the list starts below the top bar
                // instead of under it.
                NonStayList(data)
            }
        }
        // The refine-search panel is drawn over the list: the location variant when the flag is set, else the complete one.
        RefineSearch(
            state =
                if (useSampleLocation) refineSearchLocationData else refineSearchCompleteData
        )
    }
}
