/*
 * Supplies a WebViewService to Koin as a WebViewLoginHandler, built from the same three
 * scope-resolved dependencies as the help handler, remote config, API config and logger;
 * parameters are ignored.
 */
package app.di

import app.webview.WebViewLoginHandler
import com.norvino.beneficiary.core.webview.WebViewService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WebViewLoginFactoryDefinition : Function2<Scope, ParametersHolder, WebViewService> {
        override fun invoke(
                scope: Scope,
                it: ParametersHolder
        ): WebViewService {
                return WebViewLoginHandler(
                        remoteConfig = scope.get(),
                        apiConfig = scope.get(),
                        logger = scope.get()
                )
        }
}
