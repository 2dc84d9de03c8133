/*
 * A LoadStateAdapter used as a fixed header. It builds one vertical row of two text views in code,
 * and keeps that row in every load state. updateEvent stores its text in the adapter and rebinds
 * the row, so each bind reads the latest text; before the first call the event line has null text
 * and shows empty.
 */
package headers

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The head of a paged list, always shown: its [subtitle], and the line that [updateEvent] sets
 * (such as the number of items).
 */
class HeaderAdapter(private val subtitle: String) : LoadStateAdapter<HeaderAdapter.ViewHolder>() {

    /**
     * Kept in the adapter rather than the holder so the text survives view recycling and is read
     * on each bind.
     */
    private var event: String? = null

    class ViewHolder(row: LinearLayout, val subtitle: TextView, val event: TextView) : RecyclerView.ViewHolder(row)

    fun updateEvent(text: String) {
        event = text
        /**
         * With one item in every state, position 0 is always the header.
         */
        notifyItemChanged(0)
    }

    /**
     * Answering true in every state keeps the item count at one whether the list is loading,
     * failed or idle, so the header never disappears.
     */
    override fun displayLoadStateAsItem(loadState: LoadState) = true

    override fun getStateViewType(loadState: LoadState) = HEADER

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): ViewHolder {
        val subtitle = TextView(parent.context)
        val event = TextView(parent.context)
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(subtitle)
            addView(event)
        }
        return ViewHolder(row, subtitle, event)
    }

    override fun onBindViewHolder(holder: ViewHolder, loadState: LoadState) {
        holder.subtitle.text = subtitle
        holder.event.text = event
    }

    companion object {
        /**
         * Returned for every load state, so all header rows share one view type and their holders
         * can be reused.
         */
        const val HEADER = 111
    }
}
