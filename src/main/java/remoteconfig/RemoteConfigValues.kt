package remoteconfig

import app.strings.RemoteConfigSource

/** The booking terms and conditions page, which the checkout asks to accept. */
fun RemoteConfigSource.formattedTotal(): String = string("bookingTermsWebLink")
