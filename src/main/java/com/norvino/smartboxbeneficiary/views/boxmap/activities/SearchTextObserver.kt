/*
 * Updates the map's search bar from a box paired with its display data: the results count text,
 * the remove-fields button, the criteria text and the arrival date.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.getNumberOfActivitiesDisplayed
import com.norvino.smartboxbeneficiary.extensions.models.getDisplayText
import com.norvino.smartboxbeneficiary.extensions.models.isEmpty
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

class SearchTextObserver(private val activity: BoxMapActivity) : Observer<Pair<Box?, List<Info>?>> {
    override fun onChanged(box: Pair<Box?, List<Info>?>) {
        // The pair's first value is the whole box, named filterInformation. Inside the block
        // below, filter.filter is the box's filter.
        val (filterInformation, data) = box
        Log.d("BoxMapActivity", " searchText: " + filterInformation + " currentData(" + data + ")")
        multipleLet(filterInformation, data) { filter, activities ->
            activity.findViewById<TextView>(R.id.map_results_text).setVisibilityOrGone((!filter.filter.isEmpty() || filter.date != null) && activities.isNotEmpty())
            // The results text, set just above, shows when a filter or a date is set and the data
            // is not empty. This remove button shows only for a non-empty filter, whatever the
            // date or data. Example: a date, an empty filter and 3 items show the text and hide
            // the button.
            activity.findViewById<View>(R.id.map_search).findViewById<View>(R.id.map_results_remove_fields).setVisibilityOrGone(!filter.filter.isEmpty())

            // The count comes from the box's displayed activities, not from the size of the data
            // list.
            activity.findViewById<TextView>(R.id.map_results_text).text = activity.getString(R.string.results, filter.getNumberOfActivitiesDisplayed().toString())
            activity.findViewById<View>(R.id.map_search).findViewById<TextView>(R.id.search_criteria).text = filter.filter.getDisplayText()
            // The date is passed on as is, even when null.
            activity.formatArrivalDate(filter.date)
        }
    }
}
