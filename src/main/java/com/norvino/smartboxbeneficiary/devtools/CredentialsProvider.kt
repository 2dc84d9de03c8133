/*
 * Stores an email and password pair for each environment as a single JSON map, keyed by
 * environment name, in the default shared preferences. Writes read the whole map, change one entry
 * and store it again. Reads turn an environment id into its name through EndpointProvider and look
 * that name up. Callers of setCredentials must pass the same name that getEnvironmentNameFromId
 * returns, or the pair will not be found later.
 */
package com.norvino.smartboxbeneficiary.devtools

import android.content.Context
import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.squareup.moshi.Types

object CredentialsProvider {

    private const val DEBUG_CREDENTIALS_MAP = "DEBUG_CREDENTIALS_MAP"

    data class Credentials(val email: String, val password: String)

    fun setCredentials(credentials: Credentials, environment: String) {
        val sharedPreferences = NorvinoPreferenceManager.getDefaultSharedPreferences()
        var currentDebugKeyMap: Map<String, Credentials?> = mapOf()

        val type = Types.newParameterizedType(
                Map::class.java, String::class.java, Credentials::class.java
        )
        val adapter = Serializer.moshi.adapter<Map<String, Credentials?>?>(type)
        val json = sharedPreferences.getString(DEBUG_CREDENTIALS_MAP, null)
        if (json != null) {
            // A stored string that parses to null is treated as an empty map, so writing starts
            // again from scratch.
            currentDebugKeyMap = adapter.fromJson(json) ?: mapOf()
        }

        val editor = sharedPreferences.edit()
        val modifiedMap = currentDebugKeyMap.toMutableMap()
        /**
         * Saving for a name that is already present replaces its old pair, and entries for other
         * environments are kept.
         */
        modifiedMap[environment] = credentials
        editor.putString(DEBUG_CREDENTIALS_MAP, adapter.toJson(modifiedMap))
        editor.commit()
    }

    fun getCredentials(context: Context): Credentials {
        return getCredentialsForEnvironment(context, EndpointProvider.getEnvironmentId(context))
    }

    fun getCredentialsForEnvironment(context: Context, environment: Int) : Credentials {
        // The id is used as an index into the env_name array, so an id outside that array throws
        // here.
        val environmentName = EndpointProvider.getEnvironmentNameFromId(context, environment)
        val sharedPreferences = NorvinoPreferenceManager.getDefaultSharedPreferences()

        val map = sharedPreferences.getString(DEBUG_CREDENTIALS_MAP, null)
            ?: return Credentials("", "")

        val type = Types.newParameterizedType(
                Map::class.java, String::class.java, Credentials::class.java
        )

        val adapter = Serializer.moshi.adapter<Map<String, Credentials>?>(type)
        val deserializedMap = adapter.fromJson(map)
        deserializedMap?.get(environmentName)?.let { return it }
        // The same empty pair is returned when the map exists but has no entry for this
        // environment.
        return Credentials("", "")

    }
}
