/*
 * Shows one row per key in a RecyclerView, binding each row with its key, the whole states list
 * and one enabled flag shared by all rows.
 */
package com.norvino.smartboxbeneficiary.views.devsettings.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.FireBaseToggleViewHolder

class FirebaseToggleAdapter(private val keys: List<String>, private val states: List<String>) : RecyclerView.Adapter<FireBaseToggleViewHolder>() {
    private var isEnabled: Boolean = true

    /**
     * Changing the flag rebinds every row through notifyDataSetChanged, so each holder gets the
     * new value on its next bind.
     */
    fun setIsEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FireBaseToggleViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.firebase_toggle_adapter, parent, false)
        return FireBaseToggleViewHolder(itemView)
    }

    /**
     * The row count comes from keys alone, and states is passed whole to each row, so the two
     * lists need not be the same length.
     */
    override fun getItemCount() = keys.size

    override fun onBindViewHolder(holder: FireBaseToggleViewHolder, position: Int) {
        holder.bind(keys[position], states, isEnabled)
    }
}
