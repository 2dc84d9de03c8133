/*
 * Shows one row per filter section, built in code as a bold uppercase title and a checkbox per
 * option. The ticked values live in a mutable set per filter key, seeded from each section's
 * selected values. The checkboxes edit those sets, selectedFilters reads them sorted and leaves
 * out empty filters, and clear empties all of them and rebinds.
 */
package filterslist

import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import filterspresentation.FiltersState
import java.util.Locale

/**
 * A filter a row: its name and a box for each of its values. It keeps what the user ticks.
 */
class FiltersAdapter(private val sections: List<FiltersState.Section>, private val locale: Locale) :
    RecyclerView.Adapter<FiltersAdapter.ViewHolder>() {

    /**
     * The sets are copies, so ticking never changes the sections. If two sections share a key, the
     * later one's set is kept and both rows edit it.
     */
    private val selected = sections.associate { it.filter.key to it.selected.toMutableSet() }

    class ViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    /** The values ticked, by filter; filters without any are left out. */
    fun selectedFilters(): HashMap<String, ArrayList<String>> =
        HashMap(selected.filterValues { it.isNotEmpty() }.mapValues { ArrayList(it.value.sorted()) })

    fun clear() {
        selected.values.forEach { it.clear() }
        // Rebinding every row unticks the boxes on screen.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun getItemCount() = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filter = sections[position].filter
        val values = selected.getValue(filter.key)
        // A recycled row still holds the views of its last filter, so they are removed first.
        holder.row.removeAllViews()
        holder.row.addView(TextView(holder.row.context).apply {
            text = filter.name.uppercase(locale)
            setTypeface(null, Typeface.BOLD)
        })
        filter.options.forEach { option ->
            holder.row.addView(CheckBox(holder.row.context).apply {
                text = option.name
                // The state is set before the listener is added, so the initial state does not
                // write to the set.
                isChecked = option.value in values
                setOnCheckedChangeListener { _, checked -> if (checked) values += option.value else values -= option.value }
            })
        }
    }
}

/** Space between the filters. */
class SpacingItemDecoration(private val space: Int = 24) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Space is added only below each row, the last one included, and the value is in pixels.
        outRect.bottom = space
    }
}
