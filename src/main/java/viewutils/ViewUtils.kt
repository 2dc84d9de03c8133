package viewutils

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

object BundleUtils {
    /** Puts [list] in a bundle of its own under [key], and that bundle under [key]. */
    fun putParcelableArrayList(bundle: Bundle, key: String, list: ArrayList<out Parcelable>) {
        bundle.putBundle(key, Bundle().apply { putParcelableArrayList(key, list) })
    }
}

object ItemDecorations {
    /** Adds [decoration] to the list, once. */
    fun add(recyclerView: RecyclerView, decoration: RecyclerView.ItemDecoration) {
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(decoration)
    }
}
