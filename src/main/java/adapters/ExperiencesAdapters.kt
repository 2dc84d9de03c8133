/*
 * Lists a box's experiences from paged data, with a progress bar as a footer while the next page
 * loads.
 */
package adapters

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.experience2.ExperienceViewHolder
import experiences.Experience2

/** The experiences of a box, a page at a time (view type [ITEM]). */
class ExperiencesAdapter : PagingDataAdapter<Experience2, ExperienceViewHolder>(Diff) {

    override fun getItemViewType(position: Int) = ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ExperienceViewHolder.create(parent)

    override fun onBindViewHolder(holder: ExperienceViewHolder, position: Int) {
        // getItem returns null for a placeholder that has not loaded yet, and then the holder is
        // left as it was.
        getItem(position)?.let(holder::bindExperience)
    }

    private object Diff : DiffUtil.ItemCallback<Experience2>() {
        /**
         * Matched by id, so a changed experience is bound again in place.
         */
        override fun areItemsTheSame(oldItem: Experience2, newItem: Experience2) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Experience2, newItem: Experience2) = oldItem == newItem
    }

    companion object {
        const val ITEM = 222
    }
}

/** The foot of the experiences while the next page loads. */
class ExperiencesFooterAdapter : LoadStateAdapter<ExperiencesFooterAdapter.ViewHolder>() {

    class ViewHolder(progress: ProgressBar) : RecyclerView.ViewHolder(progress)

    /**
     * Every load state uses the same footer view type.
     */
    override fun getStateViewType(loadState: LoadState) = FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState) = ViewHolder(ProgressBar(parent.context))

    /**
     * There is nothing to bind: the progress bar looks the same for each load state.
     */
    override fun onBindViewHolder(holder: ViewHolder, loadState: LoadState) = Unit

    companion object {
        const val FOOTER = 333
    }
}
