/*
 * Stores per-account data (boxes, language and a flag) as JSON in the default shared preferences,
 * keyed by email and language. Reads go through getLocalUserData, which parses the JSON with Moshi
 * and resets every box's filter and sort. Any read failure replaces the stored entry with an empty
 * UserData. The getUserDataUpdated method builds a merged value without saving it, and
 * updateUserData or deleteUserData then write or remove the entry synchronously with commit.
 */
package com.norvino.smartboxbeneficiary.models.box

import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.extensions.transformUserDataToJson
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.squareup.moshi.Types

data class UserData(val boxes: List<Box>? = emptyList(),
                    val language: String? = null,
                    val isBoxesUpdatedFlag: Boolean? = false)  {

    companion object {
        const val TAG = "UserData"

        fun getLocalUserData(email: String, language: String): UserData {
            var jsonString: String? = null
            return try {
                jsonString = getLocalUserDataJson(email, language)
                createUserDataFromJson(jsonString).updatedFields()
            } catch (t: Throwable) {
                val userData = UserData()
                // The jsonString value stays null here if the failure happened before the
                // preferences were read.
                Log.e(TAG, "There was an error in de-serializing createUserDataFromJson. jsonString(${jsonString})", t)
                updateUserData(email, language, userData)
                userData
            }
        }

        private fun getLocalUserDataJson(email: String, locale: String): String {
            val defaultSharedPreferences = NorvinoPreferenceManager.getDefaultSharedPreferences()
            // A missing key yields "{}", so a first read parses an empty object rather than an
            // empty string.
            return defaultSharedPreferences.getString(getUserDataKey(email, locale), "{}") ?: ""
        }

        private fun getUserDataKey(email: String, locale: String) = email + locale

        private fun createUserDataFromJson(jsonString: String): UserData {
            val type = Types.newParameterizedType(UserData::class.java)
            // A null parse result, as for the JSON literal null, falls back to a default UserData.
            return Serializer.getMoshi().adapter<UserData>(type).fromJson(jsonString)?.let {
                it
            } ?: run {
                UserData()
            }
        }

        // Resets the filter and selection state of every stored box
        private fun UserData.updatedFields(): UserData {
            // Stored null boxes are normalised to an empty list.
            val boxes = boxes ?: return copy(boxes = emptyList())

            if (boxes.isEmpty()) {
                return this
            }

            return copy(boxes = boxes.map { box ->
                box.copy(filter = FilterInformation(), sort = "selection")
            })
        }

        /**
         * Null arguments keep the stored values, while language always takes the argument; the
         * result is returned unsaved.
         */
        fun getUserDataUpdated(email: String,
                               boxes: List<Box>? = null,
                               language: String,
                               isBoxesUpdatedFlag: Boolean? = null): UserData {
            val savedUserData = getLocalUserData(email, language)
            return UserData(
                boxes = boxes ?: savedUserData.boxes,
                language = language,
                isBoxesUpdatedFlag = isBoxesUpdatedFlag ?: savedUserData.isBoxesUpdatedFlag
            )
        }

        fun deleteUserData(email: String, language: String) {
            Log.d(TAG, "deleteUserData email($email)")
            NorvinoPreferenceManager.getDefaultSharedPreferences().edit().apply {
                remove(getUserDataKey(email, language))
                commit()
            }
        }

        fun updateUserData(email: String, language: String, userData: UserData) {
            NorvinoPreferenceManager.getDefaultSharedPreferences().edit().apply {
                putString(getUserDataKey(email, language), userData.transformUserDataToJson())
                commit()
            }
        }
    }
}
