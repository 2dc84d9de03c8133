// Stands in for Firebase Remote Config's FirebaseRemoteConfigInfo (com.google.firebase.remoteconfig),
// part of the old API the served version no longer has.
package com.google.firebase.remoteconfig

/**
 * The settings in force.
 */
class FirebaseRemoteConfigInfo internal constructor(val configSettings: FirebaseRemoteConfigSettings)
