/*
 * Maps a boolean onto the floating action button's animated show and hide calls.
 */
package com.norvino.smartboxbeneficiary.extensions.views

import com.google.android.material.floatingactionbutton.FloatingActionButton

fun FloatingActionButton.setVisibilityOrInvisible(isVisible:Boolean) = if(isVisible) show() else hide()
