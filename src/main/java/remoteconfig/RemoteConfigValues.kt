package remoteconfig

import app.strings.RemoteConfigSource
import com.norvino.smartboxbeneficiary.extensions.bookingTermsAndConditionsLink
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration

/** The booking terms and conditions page, which the checkout asks to accept (its placeholders filled, as the program's link). */
fun RemoteConfigSource.formattedTotal(): String = FirebaseRemoteConfiguration.bookingTermsAndConditionsLink
