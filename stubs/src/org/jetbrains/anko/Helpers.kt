// Stands in for the Anko helpers (org.jetbrains.anko) the app calls; no registry serves Anko.
@file:JvmName("AnkoHelpers")
package org.jetbrains.anko

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/**
 * Reads back only a plain colour background; any other background reads as transparent.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

var ImageView.imageBitmap: Bitmap?
    get() = (drawable as? BitmapDrawable)?.bitmap
    set(value) = setImageBitmap(value)

/**
 * Setting makes the view exactly this many lines tall; reading gives the maximum line count.
 */
var TextView.lines: Int
    get() = maxLines
    set(value) = setLines(value)

fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)

/**
 * Runs [f] at once on the main thread, otherwise posts it there.
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f()
    } else {
        Handler(Looper.getMainLooper()).post { f() }
    }
}

fun TextView.setTextResource(@StringRes resource: Int) = setText(resource)

/**
 * The callers reach TextView's and ImageView's own members of these names, which win over these
 * extensions; the extensions make the imports resolve and do the same.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun TextView.setSingleLine(singleLine: Boolean) = setSingleLine(singleLine)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun ImageView.setImageResource(@DrawableRes resource: Int) = setImageResource(resource)
