package config

import app.strings.RemoteConfigSource

object ReturnUrlBuilder {

    /** The path of the app's return address, where the payment page ends. */
    fun build(remoteConfig: RemoteConfigSource): String = remoteConfig.string("upsellPaymentReturnPath")
}
