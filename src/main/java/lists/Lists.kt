/*
 * Adds the decoration without removing earlier ones, so repeated calls stack.
 */
package lists

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.addDecoration(decoration: RecyclerView.ItemDecoration) = addItemDecoration(decoration)
