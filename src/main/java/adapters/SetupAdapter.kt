/*
 * Sets adapter as this list's adapter, replacing any earlier one.
 */
package adapters

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.setupAdapter(adapter: RecyclerView.Adapter<*>) {
    this.adapter = adapter
}
