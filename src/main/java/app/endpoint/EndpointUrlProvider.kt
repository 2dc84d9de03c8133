/*
 * Supplies the endpoint URL, read from feature flags on every invocation.
 */
package app.endpoint

import provider.UrlProvider
import flags.FeatureFlags

class EndpointUrlProvider(private val endpointProvider: FeatureFlags) : UrlProvider {
    override operator fun invoke(): String = endpointProvider.endpointUrl()
}
