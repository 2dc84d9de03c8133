package featuretoggle

import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration

/**
 * Tells whether a feature is on, from the program's Remote Config (a key without a value is off).
 */
open class AuthRepository {
    open fun isEnabled(flag: FeatureFlag): Boolean = FirebaseRemoteConfiguration.getBoolean(flag.key)
}
