/*
 * Holds the state of one stored piece of content, and its companion decides when to fetch the
 * cancellation policy again and keeps a copy on disk. updateCancellationPolicy reads status,
 * content and updatedAt and dispatches ContentActions to mainStore. updateLocalCancellationPolicy
 * writes a state as JSON into the default shared preferences under "cancellationPolicy", and
 * getLocalCancellationPolicy reads that key back through Moshi, so both sides rely on the same key
 * and JSON shape.
 */
package com.norvino.smartboxbeneficiary.state.states

import androidx.core.content.edit

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.models.transformContentStateToJson
import com.norvino.smartboxbeneficiary.state.actions.ContentActions
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.squareup.moshi.Types

import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

import tw.geothings.rekotlin.StateType

/**
 * The data class that stores all info about a State of any content we are storing.
 */
data class ContentState(
    val content: String? = null,
    val status: Status? = null,
    val updatedAt: LocalDateTime? = null,
    val error: AppError? = null
) : StateType {

    companion object {
        const val TAG = "ContentStateClass"
        /**
         * Compared with Duration.toHours, which truncates: an age of 3h59m gives 3 and no refresh,
         * while 4h00m gives 4 and triggers one.
         */
        private const val TIME_INTERVAL = 3

        /**
         * Unless a load is running, a language change refetches with selectedLanguage and clears
         * any current content first. Without a language change, a fetch happens only when content
         * is null or empty, or older than TIME_INTERVAL hours. Content with a null updatedAt is
         * not refreshed here.
         */
        fun updateCancellationPolicy(
            isNewLanguage: Boolean,
            selectedLanguage: String? = null,
            contentState: ContentState
        ) {
            Log.d(TAG, "updateCancellationPolicy isNewLanguage($isNewLanguage)")
            val now = LocalDateTime.now()
            // Skipping while LOADING keeps a second fetch from being dispatched on top of one in
            // flight.
            if (contentState.status != Status.LOADING) {
                if (isNewLanguage) {
                    if (!contentState.content.isNullOrEmpty()) {
                        Log.d(TAG, "isNewLanguage ClearCancellationPolicy")
                        mainStore.dispatch(ContentActions.ClearCancellationPolicy)
                    }
                    mainStore.dispatch(ContentActions.getCancellationPolicyData(selectedLanguage))
                } else {
                    if (contentState.content.isNullOrEmpty()) {
                        Log.d(TAG, "hasNoContent")
                        mainStore.dispatch(ContentActions.getCancellationPolicyData())
                    } else if (contentState.updatedAt != null) {
                        val duration = Duration.between(contentState.updatedAt, now)
                        Log.d(TAG, "updatedAt duration($duration)")
                        // Refresh when the stored policy is older than the allowed interval (in hours)
                        if (duration.toHours() > TIME_INTERVAL) {
                            mainStore.dispatch(ContentActions.getCancellationPolicyData())
                        }
                    }
                }
            }
        }

        /**
         * A null state gives null text, which the private overload stores as "{}".
         */
        fun updateLocalCancellationPolicy(contentState: ContentState?) {
            updateLocalCancellationPolicy(contentState?.transformContentStateToJson())
        }

        private fun updateLocalCancellationPolicy(text: String?) {
            val finalText = if (text.isNullOrBlank()) "{}" else text
            Log.d(TAG, "updateLocalCancellationPolicy text($text)) finalText($finalText)")
            // commit = true writes synchronously, so a read right after this sees the new value.
            NorvinoPreferenceManager.getDefaultSharedPreferences().edit(commit = true) {
                putString("cancellationPolicy", finalText)
            }
        }

        fun getLocalCancellationPolicy(): ContentState {
            val string = NorvinoPreferenceManager.getDefaultSharedPreferences()
                .getString("cancellationPolicy", "{}")
            return transformLocalContentFromJson(string ?: "{}")
        }

        /**
         * Any parse failure or null result is logged and replaced by an empty ContentState(), so
         * callers never get null or an exception.
         */
        private fun transformLocalContentFromJson(jsonString: String): ContentState {
            return try {
                val type = Types.newParameterizedType(ContentState::class.java)
                Serializer.moshi.adapter<ContentState>(type).fromJson(jsonString) ?: ContentState()
            } catch (e: Throwable) {
                Log.e(
                    TAG,
                    "There was an error in de-serializing transformLocalContentFromJson. jsonString($jsonString)",
                    e
                )
                ContentState()
            }
        }
    }

}
