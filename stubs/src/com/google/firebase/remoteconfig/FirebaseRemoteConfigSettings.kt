// Stands in for Firebase Remote Config's FirebaseRemoteConfigSettings (com.google.firebase.remoteconfig),
// whose old developer-mode setting the served version no longer has.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val isDeveloperModeEnabled: Boolean) {

    class Builder {
        private var developerModeEnabled = false

        fun setDeveloperModeEnabled(enabled: Boolean): Builder = apply { developerModeEnabled = enabled }

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(developerModeEnabled)
    }
}
