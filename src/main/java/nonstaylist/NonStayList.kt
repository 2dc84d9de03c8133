/*
 * Draws a box's non-stay activities in Compose from a single ActivityListState.NonStay and hands
 * every click, scroll end and banner dismissal back to that state's callbacks. NonStayList lays
 * out the button row, then shows a spinner, the empty-search prompt or the scrolling rows.
 * ActivityRow draws one activity and NoResults draws the prompt. The rows arrive as one mixed list
 * of activities, page loaders and refine banners, and each row is drawn according to its kind.
 * Apart from the scroll position, the composables keep no state of their own.
 */
package nonstaylist

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.activitylist.ActivityListItem
import app.activitylist.ActivityListState
import com.norvino.smartboxbeneficiary.R

/**
 * The list of a box's activities: map and filter buttons above the rows (each activity with its
 * place, rating and, where favourites are on, its heart; the refine banner; the next page loading),
 * or the prompt of a search that found nothing.
 */
@Composable
fun NonStayList(data: ActivityListState.NonStay) {
    val rows = data.items.items
    val scrollState = rememberScrollState()
    // The next page is asked for when the user scrolls to the end of the list
    val atBottom by remember { derivedStateOf { scrollState.maxValue > 0 && scrollState.value == scrollState.maxValue } }
    // Because the effect is keyed on atBottom, it runs again only when that value flips. Reaching
    // the end therefore asks for a page once per arrival, not on every scroll frame, and scrolling
    // away and back asks again. The maxValue > 0 check stops a list shorter than the screen, which
    // cannot scroll, from asking at all.
    LaunchedEffect(atBottom) {
        if (atBottom) data.onScrollBottomReached(Unit)
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            TextButton(onClick = { data.onMapButtonClicked(Unit) }) { Text(stringResource(R.string.booking_map)) }
            TextButton(onClick = { data.onFilterButtonClicked(Unit) }) {
                // The label counts filters only when one or more are chosen. A count of 3 reads as
                // booking_filters_count with 3, while a null or 0 count falls back to the plain
                // filters title.
                Text(data.filtersSelectedCount?.takeIf { it > 0 }?.let { stringResource(R.string.booking_filters_count, it) } ?: stringResource(R.string.filters_title))
            }
            // In retail mode the refine button is left out, but the banner rows below still call
            // their own refine action.
            if (!data.isRetailMode) {
                TextButton(onClick = { data.onRefineSearchButtonClicked(Unit) }) { Text(stringResource(R.string.booking_refine_search)) }
            }
        }
        when {
            // Loading takes priority over everything else, so while it is true no rows show, even
            // rows already held. The empty prompt appears only when loading is false and the list
            // is empty.
            data.isLoading -> CircularProgressIndicator(modifier = Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
            rows.isEmpty() -> NoResults(data)
            else -> Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState)) {
                // Every row is composed at once inside a scrolling column rather than lazily, so a
                // long list composes all of its rows.
                rows.forEach { row ->
                    when (row) {
                        is ActivityListItem.Activity -> ActivityRow(row, data)
                        is ActivityListItem.Loading -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                        is ActivityListItem.RefineSearchBanner -> Card(modifier = Modifier.fillMaxWidth().padding(8.dp).clickable { data.onRefineSearchBannerActionClicked(Unit) }) {
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(8.dp)) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(row.title, fontWeight = FontWeight.Bold)
                                    Text(row.message)
                                }
                                // Dismissing passes the banner's id and the current wall-clock
                                // time in milliseconds, and the state decides what to do with
                                // them.
                                TextButton(onClick = { data.onRefineSearchBannerDismissClicked(row.bannerId, System.currentTimeMillis()) }) {
                                    Text(stringResource(R.string.booking_dismiss))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ActivityRow(row: ActivityListItem.Activity, data: ActivityListState.NonStay) {
    val activity = row.activity
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().clickable { data.onActivityClicked(activity) }.padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(activity.title, fontWeight = FontWeight.Bold)
            Text("${activity.details.location.city}, ${activity.details.location.region}")
            Text(stringResource(R.string.booking_rating, activity.rating, activity.reviewCount))
        }
        val favoriteIcon = activity.favoriteIcon
        // The heart shows only when favourites are on and the activity has an icon. Tapping it
        // passes just the activity's id, while a tap anywhere else on the row passes the whole
        // activity.
        if (data.isFavouritesEnabled && favoriteIcon != null) {
            IconButton(onClick = { data.onActivityFavoriteClicked(activity.id) }) {
                Image(painterResource(favoriteIcon), contentDescription = stringResource(R.string.booking_favourite), modifier = Modifier.size(24.dp))
            }
        }
    }
}

@Composable
private fun NoResults(data: ActivityListState.NonStay) {
    // The prompt's title, message and button text are string resource ids, which are resolved
    // here.
    val prompt = data.noResultsPromptData
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(prompt.title), fontWeight = FontWeight.Bold)
        Text(stringResource(prompt.message))
        TextButton(onClick = { prompt.onButtonClicked(Unit) }) { Text(stringResource(prompt.buttonText)) }
    }
}
