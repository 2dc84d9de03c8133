package com.norvino.smartboxbeneficiary.system.utilities

import android.content.Context
import android.content.SharedPreferences

import com.norvino.smartboxbeneficiary.system.Constants

/**
 * Hands out the app's preferences file. The application sets context in attachBaseContext, before
 * anything reads the preferences, and replaces it with the application context in init.
 */
object NorvinoPreferenceManager {

    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    /**
     * Callers read it both as a property and through getDefaultSharedPreferences.
     */
    @get:JvmName("defaultSharedPreferences")
    val defaultSharedPreferences: SharedPreferences
        get() = getDefaultSharedPreferences()

    fun getDefaultSharedPreferences(): SharedPreferences =
        context.getSharedPreferences(Constants.SHARED_PREFS_FILE, Context.MODE_PRIVATE)
}
