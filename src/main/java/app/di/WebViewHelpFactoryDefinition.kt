/*
 * Supplies a WebViewService to Koin as a WebViewHelpHandler built from a remote config, an API
 * config and a logger, all resolved from the scope by type; the parameters holder is unused.
 */
package app.di

import app.webview.WebViewHelpHandler
import com.norvino.beneficiary.core.webview.WebViewService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WebViewHelpFactoryDefinition : Function2<Scope, ParametersHolder, WebViewService> {
        override fun invoke(
                scope: Scope,
                it: ParametersHolder
        ): WebViewService {
                return WebViewHelpHandler(
                        remoteConfig = scope.get(),
                        apiConfig = scope.get(),
                        logger = scope.get()
                )
        }
}
