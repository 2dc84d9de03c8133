package com.norvino.beneficiary.core.utils

import android.view.View

/** The same as [View.show], for callers that pass the view. */
fun show(view: View) = view.show()

/** The same as [View.hide], for callers that pass the view. */
fun hide(view: View) = view.hide()
