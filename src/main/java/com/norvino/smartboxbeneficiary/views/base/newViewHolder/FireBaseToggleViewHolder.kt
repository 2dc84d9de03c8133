/*
 * Renders a debug key with a spinner of its allowed states. bind preselects the state read from
 * FirebaseDebugConfiguration and writes each later selection back under the same key.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.devtools.FirebaseDebugConfiguration

class FireBaseToggleViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {

    fun bind(key: String, states: List<String>, enabled: Boolean){
        itemView.findViewById<TextView>(R.id.textView_key).text = key

        val spinner = itemView.findViewById<Spinner>(R.id.spinner_state)

        spinner.adapter = ArrayAdapter(itemView.context, android.R.layout.simple_spinner_dropdown_item, states)
        // indexOf gives -1 for a state that is not in the list, so no selection is set. For
        // example, states [on, off] with a stored state of off selects index 1.
        states.indexOf(FirebaseDebugConfiguration.getState(key) ).takeIf { it != -1 }?.let { itemView.findViewById<Spinner>(R.id.spinner_state).setSelection(it) }

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val state = (parent?.selectedItem).toString()
                FirebaseDebugConfiguration.setKey(key, state)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }

        // Disabling the spinner only blocks user changes; the preselected state still shows.
        spinner.isEnabled = enabled
    }
}
