/*
 * Draws the refine-search panel as a card pinned to the bottom centre of the screen, with one chip
 * for a LocationOnly state and two for an Active one.
 */
package refinesearch

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * The refine-search panel at the foot of the screen: the search's place (and days), each a chip
 * that opens its choice.
 */
@Composable
fun RefineSearch(state: RefineSearchState) {
    // fillMaxSize with bottom alignment keeps the card at the foot of the screen whatever its
    // height.
    Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomCenter) {
        Card {
            Row(modifier = Modifier.padding(8.dp)) {
                // Every chip is disabled while isLoading, and shows the chosen text or, failing
                // that, the state's default string resource.
                when (state) {
                    is RefineSearchState.LocationOnly ->
                        AssistChip(onClick = state.onLocationClicked, enabled = !state.isLoading, label = { Text(state.location ?: stringResource(state.locationText)) })
                    is RefineSearchState.Active -> {
                        // In the Active state the place chip calls onSearchClicked, not a location
                        // callback.
                        AssistChip(onClick = state.onSearchClicked, enabled = !state.isLoading, label = { Text(state.location ?: stringResource(state.locationText)) })
                        AssistChip(
                            onClick = state.onLabelClicked,
                            enabled = !state.isLoading,
                            label = { Text(state.label ?: state.labelText?.let { stringResource(it) }.orEmpty()) },
                            modifier = Modifier.padding(start = 8.dp),
                        )
                    }
                }
            }
        }
    }
}
