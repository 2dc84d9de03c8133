package com.norvino.smartboxbeneficiary.views.voucherconfirmationcodeinput.activities

import android.view.View
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

/**
 * Null for any view other than a TextInputLayout; callers must handle that.
 */
private val View.inputLayoutsEditText: EditText?
    get() = when (this) {
        is TextInputLayout -> editText
        else -> null
    }
