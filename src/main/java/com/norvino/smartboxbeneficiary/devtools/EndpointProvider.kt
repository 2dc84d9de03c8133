/*
 * Chooses which backend the app talks to. An integer environment id, kept in shared preferences,
 * is used as an index into parallel string resource arrays of base URLs and environment names. If
 * no id has been saved, the build type supplies the default: release uses the prod integer
 * resource, and every other build type uses pre-prod. setEnvironment saves with commit, so the
 * next getEndpoint call already reads the new id.
 */
package com.norvino.smartboxbeneficiary.devtools

import android.content.Context
import android.content.SharedPreferences
import com.norvino.smartboxbeneficiary.BuildConfig
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager

object EndpointProvider {
    private const val ENVIRONMENT_ID_KEY = "ENV_ID"
    private const val LOG_TAG = "EndpointProvider"

    /**
     * Sets the environment variable id from BaseUrl array, so the next [getEndpoint] will return a new url
     */
    fun setEnvironment(envIndex: Int): Boolean {
        val editor = getSharedPreferences().edit()
        // There is no range check here, so an index past the end of the arrays makes later lookups
        // throw.
        editor.putInt(ENVIRONMENT_ID_KEY, envIndex)
        editor.commit()
        return true
    }

    private fun getSharedPreferences(): SharedPreferences {
        return NorvinoPreferenceManager.getDefaultSharedPreferences()
    }

    /**
     * @return the selected environment's id (from BaseUrl array)
     */
    fun getEnvironmentId(context: Context): Int {
        // The build-type fallback applies only until an id has been saved; after that the saved id
        // always wins.
        val envId = getSharedPreferences().getInt(ENVIRONMENT_ID_KEY, getEnvironmentIdForBuildType(context))
        Log.d("ViewKt", "Current environment: $envId")
        return envId
    }

    fun getEnvironmentName(context: Context): String {
        val envId = getSharedPreferences().getInt(ENVIRONMENT_ID_KEY, getEnvironmentIdForBuildType(context))
        val baseUrls = context.resources.getStringArray(R.array.env_name)
        // For example, a saved id of 1 returns the second entry of env_name.
        val result = baseUrls[envId]
        Log.d("ViewKt", "Current environment: $result")
        return result
    }

    /**
     * Finds the appropriate environment id for each build type
     */
    fun getEnvironmentIdForBuildType(context: Context): Int {
        return when (BuildConfig.BUILD_TYPE) {
            "release" -> context.resources.getInteger(R.integer.environment_prod)
            else -> {
                // A build type such as "debug" reaches this branch, logs an error and still gets
                // the pre-prod id.
                Log.e(LOG_TAG, "Unexpected BuildType: " + BuildConfig.BUILD_TYPE + ", defaulting to staging")
                context.resources.getInteger(R.integer.environment_pre_prod)
            }
        }
    }

    /**
     * @return the base URL of the currently selected environment
     */
    fun getEndpoint(context: Context): String {
        val baseUrls = context.resources.getStringArray(R.array.base_url)
        // base_url and env_name must list environments in the same order, because the same id
        // indexes both arrays.
        return baseUrls[getEnvironmentId(context)]
    }

    fun getEnvironmentNameFromId(context: Context, environment: Int) : String {
        return context.resources.getStringArray(R.array.env_name)[environment]
    }
}
