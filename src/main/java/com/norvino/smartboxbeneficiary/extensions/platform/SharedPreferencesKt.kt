/*
 * Opens an editor, runs the block on it, then saves it synchronously with commit or asynchronously
 * with apply, which is the default.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

import android.annotation.SuppressLint
import android.content.SharedPreferences

@SuppressLint("ApplySharedPref")
inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = this.edit()
    action(editor)
    if (commit) {
        editor.commit()
    } else {
        editor.apply()
    }
}
