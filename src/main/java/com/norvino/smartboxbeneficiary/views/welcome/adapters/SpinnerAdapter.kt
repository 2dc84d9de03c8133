/*
 * Shows each Locale of a language spinner as a row with its country-language label and its flag
 * image. The closed spinner and its drop-down list use the same row builder. That builder inflates
 * a new row on every call and ignores convertView. It applies a font that is loaded from the app's
 * assets once, when the adapter is created.
 */
package com.norvino.smartboxbeneficiary.views.welcome.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.getContryLanguage
import com.norvino.smartboxbeneficiary.system.LanguageManager

import java.util.Locale

class SpinnerAdapter(thisContext: Context, val resource: Int, val items: List<Locale>) :
        ArrayAdapter<Locale>(thisContext, resource, items) {

    /**
     * Loaded once per adapter and shared by every row it builds.
     */
    val font: Typeface = Typeface.createFromAsset(context.assets, spinnerFontPath)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        return getCustomView(position, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        return getCustomView(position, parent)
    }

    /**
     * Returns null when parent is null. Otherwise it inflates spinner_item without attaching it,
     * because the spinner attaches the row itself.
     */
    private fun getCustomView(position: Int, parent: ViewGroup?): View? {
        return parent?.let {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.spinner_item, parent, false)
            val typefaceTarget = view.findViewById<TextView>(R.id.language_spinner_text)
            typefaceTarget.typeface = font

            val textTarget = view.findViewById<TextView>(R.id.language_spinner_text)
            textTarget.text = items[position].getContryLanguage()

            val flagTarget = view.findViewById<ImageView>(R.id.language_spinner_flag)
            // The !! means any locale in items with no flag resource throws a NullPointerException
            // while its row is drawn.
            val flagResource = LanguageManager.getFlagResource(items[position])!!
            flagTarget.setImageResource(flagResource)

            view
        }
    }

    companion object {
        private const val spinnerFontPath = "fonts/din_comp.otf"
        const val TAG = "SpinnerAdapter"
    }
}
