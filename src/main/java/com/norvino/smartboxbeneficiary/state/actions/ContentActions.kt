/*
 * Loads the cancellation policy text for the current brand and language from Firebase Storage and
 * reports progress through the start, end and failed actions declared here. The creator returns a
 * function that the store runs with state and store; that function always returns null. Every
 * result therefore arrives by dispatch, and the success and failure dispatches happen later from
 * the Storage task listeners.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.hasMultipleLanguages
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.state.states.Status
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.FirebaseStorage
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import tw.geothings.rekotlin.Action
import tw.geothings.rekotlin.StoreType

/**
 * Content actions controller.
 */
object ContentActions {
    private const val TAG = "ContentActions"
    private const val ONE_MEGABYTE = 1024 * 1024L

    /**
     * Skips all work while content status is LOADING, so a repeated call during a download starts
     * no second one. A given selectedLanguage takes the place of the lowercased app language.
     */
    fun getCancellationPolicyData(selectedLanguage: String? = null): (NorvinoState, StoreType<NorvinoState>) -> Action? = { state: NorvinoState, store: StoreType<NorvinoState> ->
        Log.d(TAG, "getCancellationPolicyData")
        if (state.content.status != Status.LOADING) {
            val brand = FirebaseRemoteConfiguration.brand
            val defaultLanguage = LanguageManager.language.toLowerCase()
            val location = LanguageManager.location
            // For example, brand "b", language "en" and location "gb" give "b-en-gb" when several
            // languages exist, and "b-en" otherwise.
            val language = selectedLanguage ?: defaultLanguage

            // Remove location for brand non-multi languages
            val url = if (LanguageManager.hasMultipleLanguages())
                "$brand-$language-$location"
            else
                "$brand-$language"

            // Start is dispatched before the connectivity check, so the offline branch also goes
            // from Start to Failed.
            store.dispatch(RefreshCancellationPolicyStart)
            Log.d(TAG, "URL cancellation-policy/$url")

            if (state.global.isConnected) {
                // getBytes fails if the file is larger than ONE_MEGABYTE. The listeners run after
                // this function has already returned null.
                FirebaseStorage.getStorageReference().child("cancellation-policy/$url").getBytes(ONE_MEGABYTE)
                        .addOnSuccessListener {
                            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                            val cancellationPolicy = String(it)
                            Log.d(TAG, "getCancellationPolicyData: it($cancellationPolicy)")
                            store.dispatch(RefreshCancellationPolicyEnd(cancellationPolicy))
                        }.addOnFailureListener {
                            val error = AppErrorFactory.from(it, R.string.upcoming_policy_title)
                            store.dispatch(RefreshCancellationPolicyFailed(error))
                            Log.d(TAG, "getCancellationPolicyData: exception($it)")
                        }
            } else {
                // The offline error is built here with code CP001 instead of coming from
                // AppErrorFactory.
                val error = AppError(title = R.string.error_title, type = AppError.Type.APP, code = "CP001", message = "CancellationPolicyError")
                store.dispatch(RefreshCancellationPolicyFailed(error))
            }
        }
        null
    }

    object ClearError : Action

    object RefreshCancellationPolicyStart : Action
    data class RefreshCancellationPolicyEnd(val text: String) : Action
    data class RefreshCancellationPolicyFailed(val error: AppError) : Action
    object ClearCancellationPolicy : Action
}
