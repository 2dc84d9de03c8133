package app.config

import app.remoteconfig.AppRemoteConfig

/** How activities are loaded, as Remote Config sets it. */
object ActivityLoaders {
    /** How many reviews a page holds. */
    fun passengerLimit(remoteConfig: AppRemoteConfig): Int = remoteConfig.getLong("activitiesPassengerLimit").toInt()

    /** The market whose activities are searched (the brand, e.g. "SBXFR"). */
    fun marketCode(remoteConfig: AppRemoteConfig): String = remoteConfig.getString("activitiesMarketCode")

    /** How many activities a page of the map holds. */
    fun mapPageSize(remoteConfig: AppRemoteConfig): Long = remoteConfig.getLong("activitiesMapPageSize")
}
