/*
 * Supplies a WebViewService to Koin as a WebViewAuthHandler, combining an auth repository with two
 * web view auth dependencies told apart by qualifier.
 */
package app.di

import app.webview.WebViewAuthHandler
import com.norvino.beneficiary.core.webview.WebViewService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object WebViewAuthFactoryDefinition : Function2<Scope, ParametersHolder, WebViewService> {
        override fun invoke(
                scope: Scope,
                it: ParametersHolder
        ): WebViewService {
                // The named qualifiers select which binding fills each auth argument; a name with
                // no matching definition makes resolution fail.
                return WebViewAuthHandler(
                        authRepository = scope.get(),
                        shireWebViewAuth = scope.get(named("SHIRE_WEB_VIEW_AUTH")),
                        webViewAuth = scope.get(named("WEB_VIEW_AUTH"))
                )
        }
}
