/*
 * Koin definition that hands out Android's process-wide CookieManager from
 * CookieManager.getInstance(), so every call returns the same shared WebView cookie store.
 */
package app.di

import android.webkit.CookieManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CookieManagerProvider : Function2<Scope, ParametersHolder, CookieManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CookieManager {
        return CookieManager.getInstance()
    }
}
