/*
 * Returns the field's hint by a route that depends on the Android version. From P onward it defers
 * to TextInputEditText. Below P it reads TextView's private mHint field through reflection and
 * falls back to the parent's getHint if that read throws.
 */
package com.norvino.smartboxbeneficiary.system.utilities

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText

class FixedTextInputEditText(otherContext: Context, attrs: AttributeSet?): TextInputEditText(otherContext, attrs) {
    override fun getHint(): CharSequence? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            super.getHint()
        } else try {
            getSuperHintHack()
        } catch (e: Exception) {
            super.getHint()
        }
    }

    // Reads TextView's private mHint field through reflection; may throw if the field is not accessible
    private fun getSuperHintHack(): CharSequence? {
        val field = TextView::class.java.getDeclaredField("mHint")
        field.isAccessible = true
        val value = field[this]
        // A null or non-text field value yields null.
        return if (value is CharSequence) value else null
    }
}
