/*
 * Turns an Experience into an inflated row view, choosing the layout from experience.type. The
 * caller supplies the COMPONENT layout, while INFO and SEPARATOR use fixed layouts. Each view is
 * inflated with the container only for layout params and is not attached, so the caller must add
 * it.
 */
package com.norvino.smartboxbeneficiary.views.base.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.state.states.Experience

object ExperienceComponentFactory {

    /**
     * Always returns a view. The when has no else branch, so every Experience.Type must be handled
     * here for this to compile.
     */
    fun createAllTypesForActivity(inflater: LayoutInflater, container: ViewGroup?, experience: Experience, @LayoutRes layout: Int): View {
        return when (experience.type) {
            // The caller's layout must contain experience_component_text, because the name is
            // written into it.
            Experience.Type.COMPONENT -> {
                inflater.inflate(layout, container, false).run {
                    findViewById<TextView>(R.id.experience_component_text).let { textView ->
                        textView.text = experience.name
                    }
                    this
                }
            }
            // INFO rows ignore the layout argument and always use rv_experience_info.
            Experience.Type.INFO -> {
                inflater.inflate(R.layout.rv_experience_info, container, false).also {
                    it.findViewById<TextView>(R.id.experience_info_text).let { textView ->
                        textView.text = experience.name
                    }
                }
            }
            // Separators carry no text, so nothing from the experience is bound.
            Experience.Type.SEPARATOR -> {
                inflater.inflate(R.layout.experience_separator, container, false)
            }
        }
    }

    /**
     * Same COMPONENT inflation as above, but every other type yields null. Callers can use it to
     * keep only component rows.
     */
    fun createComponentForActivity(inflater: LayoutInflater, container: ViewGroup?, experience: Experience, @LayoutRes layout: Int): View? {
        return when (experience.type) {
            Experience.Type.COMPONENT -> {
                inflater.inflate(layout, container, false).run {
                    findViewById<TextView>(R.id.experience_component_text).let { textView ->
                        textView.text = experience.name
                    }
                    this
                }
            }
            else -> return null
        }
    }
}
