package listdecorations

import androidx.recyclerview.widget.RecyclerView

/** Sets [decoration] as the list's only one, so that binding again adds none. */
fun RecyclerView.setItemDecoration(decoration: RecyclerView.ItemDecoration) {
    while (itemDecorationCount > 0) removeItemDecorationAt(0)
    addItemDecoration(decoration)
}
