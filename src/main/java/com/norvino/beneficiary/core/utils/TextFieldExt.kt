/*
 * Helpers for text inputs: one puts a spinning progress indicator, tinted with the theme's primary
 * color, in a TextInputLayout's end icon slot, and the other caps how many characters an EditText
 * accepts.
 */
package com.norvino.beneficiary.core.utils

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.google.android.material.textfield.TextInputLayout
import com.norvino.smartboxbeneficiary.R.color as ThemeColors

fun TextInputLayout.showLoadingEndIcon(context: Context) {
    val loadingDrawable = CircularProgressDrawable(context)
    val colors = intArrayOf(ContextCompat.getColor(context, ThemeColors.colorPrimary))
    loadingDrawable.setStyle(CircularProgressDrawable.DEFAULT)
    loadingDrawable.setColorSchemeColors(*colors)

    // Custom mode makes the layout show the given drawable instead of a built-in end icon.
    endIconMode = TextInputLayout.END_ICON_CUSTOM
    endIconDrawable = loadingDrawable
    // The progress drawable animates only after it is started.
    loadingDrawable.start()
}

fun EditText.setMaxLength(maxLength: Int) {
    filters = arrayOf()
    // Assigning a new array drops any filters set earlier, so only this length limit applies.
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
}
