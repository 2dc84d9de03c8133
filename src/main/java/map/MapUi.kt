/*
 * A stateless Compose search bar. MapUiState carries everything it shows, and the four lambdas
 * send clicks back to the caller, which must pass a new state for anything to change. Place and
 * dates fall back to default strings when null. The filter button's label reflects whether filters
 * apply, and a thin progress bar appears under the bar while loading or searching.
 */
package map

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norvino.smartboxbeneficiary.R

/** What the search bar above the activities shows. */
data class MapUiState(
    val isLoading: Boolean,
    val expanded: Boolean,
    val subtitle: String,
    val dates: String?,
    val isSearching: Boolean,
    val location: String?,
    val resultCount: Int,
    val hasFilters: Boolean,
)

/**
 * The search bar above the activities: back, the search's place and days (each opens its
 * choice), the filters, and, expanded, how many activities the search found.
 */
@Composable
fun MapUi(
    state: MapUiState,
    onBackClick: () -> Unit,
    onLocationClick: () -> Unit,
    onDatesClick: () -> Unit,
    onFilterClick: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.booking_back))
            }
            // weight(1f) gives the texts all the width left after the back and filter buttons.
            Column(modifier = Modifier.weight(1f)) {
                Text(state.subtitle, fontWeight = FontWeight.Bold)
                Row {
                    // Each Text is its own click target; the 8dp end padding separates the place
                    // from the dates.
                    Text(
                        state.location ?: stringResource(R.string.refine_search_location_default),
                        modifier = Modifier.clickable(onClick = onLocationClick).padding(end = 8.dp),
                    )
                    Text(state.dates ?: stringResource(R.string.refine_search_date_default), modifier = Modifier.clickable(onClick = onDatesClick))
                }
            }
            TextButton(onClick = onFilterClick) {
                // hasFilters only switches the label; both labels call onFilterClick.
                Text(stringResource(if (state.hasFilters) R.string.booking_filters_on else R.string.filters_title))
            }
        }
        // The count shows only when the bar is expanded and no search runs. For example, expanded
        // with isSearching true shows the progress bar and no count.
        if (state.expanded && !state.isSearching) {
            Text(stringResource(R.string.booking_activities_count, state.resultCount), modifier = Modifier.padding(horizontal = 16.dp))
        }
        // Either flag is enough, so isLoading alone shows the bar even when it is collapsed.
        if (state.isLoading || state.isSearching) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
}
