// Stands in for SecuredPreferenceStore (devliving.online.securedpreferencestore), which no
// registry serves. Values are kept in plain app-private SharedPreferences, without encryption.
package devliving.online.securedpreferencestore

import android.content.Context
import android.content.SharedPreferences

class SecuredPreferenceStore private constructor(preferences: SharedPreferences) :
        SharedPreferences by preferences {

    companion object {
        private const val PREFERENCES_NAME = "secured_preference_store"

        @Volatile
        private var sharedInstance: SecuredPreferenceStore? = null

        /**
         * Opens the store on the application's preferences. A later call (a new Application, as
         * in each Robolectric test) opens it again on that context.
         */
        @JvmStatic
        fun init(context: Context, recoveryHandler: RecoveryHandler) {
            sharedInstance = SecuredPreferenceStore(
                    context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
        }

        /**
         * Throws IllegalStateException when [init] has not run yet.
         */
        @JvmStatic
        fun getSharedInstance(): SecuredPreferenceStore =
                sharedInstance ?: throw IllegalStateException("SecuredPreferenceStore.init has not been called")
    }
}
