/*
 * Draws the booking search's filters from the sections it is given: a header with close, title and
 * reset, a scrolling body with the type and time-slot sections, and an apply button. It keeps no
 * state of its own. Each click hands onFilterClicked the section id, the option id, whether the
 * section is exclusive and the option's wanted selection, so the caller must pass new sections for
 * any change to show. A null section is not drawn.
 */
package filterscreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvino.smartboxbeneficiary.R
import filtersstate.FilterOption
import filtersstate.FilterSection

/**
 * The filters of the booking search: the activity types (several may be chosen, the first few
 * shown until more are asked for) and the time slots (one at most, or any time).
 */
@Composable
fun FiltersBookingScreen(
    typeFilterOptions: FilterSection?,
    timeSlotFilterOptions: FilterSection?,
    visibleTypeNumber: Int,
    onFilterClicked: (filterSectionId: String, filterOptionId: String?, isExclusive: Boolean, isSelected: Boolean) -> Unit,
    onMoreTypesClicked: (filterSectionId: String) -> Unit,
    onResetFiltersClicked: () -> Unit,
    onCloseFiltersClicked: () -> Unit,
    onApplyFiltersClicked: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            IconButton(onClick = onCloseFiltersClicked) {
                Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.filters_close))
            }
            Text(stringResource(R.string.filters_title), fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = onResetFiltersClicked) { Text(stringResource(R.string.filters_reset)) }
        }
        // weight(1f) gives the body the height left between the header and the apply button. The
        // button stays at the bottom while only the body scrolls.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
            typeFilterOptions?.let { section ->
                Text(stringResource(R.string.filters_types), fontWeight = FontWeight.Bold)
                // Shows at most visibleTypeNumber options: with 7 types and 4 visible, only the
                // first 4 appear. take throws on a negative count.
                section.options.take(visibleTypeNumber).forEach { option ->
                    FilterRow(option, exclusive = false) { onFilterClicked(section.id, option.id, section.isExclusive, !option.isSelected) }
                }
                // With 3 options and 4 visible, no button shows. Once the section is expanded the
                // button stays and reads "less", so the list can be collapsed again.
                if (section.options.size > visibleTypeNumber || section.isExpanded) {
                    TextButton(onClick = { onMoreTypesClicked(section.id) }) {
                        Text(stringResource(if (section.isExpanded) R.string.filters_less_types else R.string.filters_more_types))
                    }
                }
                HorizontalDivider()
            }
            timeSlotFilterOptions?.let { section ->
                Text(stringResource(R.string.filters_time_slots), fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 16.dp))
                // Adds an extra any-time row with an empty id, selected when no slot is. Its empty
                // id keeps it clickable and hides its count of 0.
                FilterRow(FilterOption("", stringResource(R.string.filters_any_time), 0, section.options.none { it.isSelected }), exclusive = true) {
                    onFilterClicked(section.id, null, section.isExclusive, true)
                }
                // Time slots are never collapsed: every option is drawn.
                section.options.forEach { option ->
                    FilterRow(option, exclusive = true) { onFilterClicked(section.id, option.id, section.isExclusive, !option.isSelected) }
                }
            }
        }
        Button(onClick = onApplyFiltersClicked, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text(stringResource(R.string.filters_apply))
        }
    }
}

@Composable
private fun FilterRow(option: FilterOption, exclusive: Boolean, onClick: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().clickable(enabled = option.isAvailable || option.id.isEmpty(), onClick = onClick),
    ) {
        // Null callbacks leave the radio button and checkbox non-interactive, so the row's click
        // is the only one handled.
        if (exclusive) RadioButton(selected = option.isSelected, onClick = null) else Checkbox(checked = option.isSelected, onCheckedChange = null)
        Text(option.label, modifier = Modifier.weight(1f).padding(start = 8.dp))
        // The any-time row shows no count.
        if (option.id.isNotEmpty()) Text(option.count.toString())
    }
}
