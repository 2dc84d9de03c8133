package of

import featuretoggle.AuthRepository
import featuretoggle.FeatureFlag

/** The feature flags a screen reads. */
class FlagProvider(private val toggles: AuthRepository) {
    fun isEnabled(flag: FeatureFlag): Boolean = toggles.isEnabled(flag)
}

/** Flags a screen turned on or off for the rest of the session, over the remote ones. */
class FlagStore {
    private val overrides = mutableMapOf<FeatureFlag, Boolean>()

    operator fun get(flag: FeatureFlag): Boolean? = overrides[flag]

    operator fun set(flag: FeatureFlag, enabled: Boolean) {
        overrides[flag] = enabled
    }
}
