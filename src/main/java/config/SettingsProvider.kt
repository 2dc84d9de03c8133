package config

import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider.EndpointInfo

/**
 * Where the account's settings are managed: the web page of the current location, as the
 * program's settings open it.
 */
class SettingsProvider {
    fun current(): String = WebviewEndpointProvider.getEndpoint(EndpointInfo.SETTINGS).url
}
