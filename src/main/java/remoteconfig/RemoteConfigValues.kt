package remoteconfig

import app.strings.RemoteConfigSource
import com.norvino.smartboxbeneficiary.extensions.transformLink

/** The booking terms and conditions page, which the checkout asks to accept (its placeholders filled, as the program's link). */
fun RemoteConfigSource.formattedTotal(): String = transformLink(string("bookingTermsWebLink"))
