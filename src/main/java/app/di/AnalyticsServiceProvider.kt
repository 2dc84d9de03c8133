/*
 * Koin definition that builds the ActionHandler as an AnalyticsServiceImpl fed with three tracking
 * services resolved from the scope.
 */
package app.di

import analytics.ContentSquareTrackingService
import com.norvino.beneficiary.data.analytics.AnalyticsServiceImpl
import hp.ActionHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import pages.PageTracker
import tracking.ClickTracker

object AnalyticsServiceProvider : Function2<Scope, ParametersHolder, ActionHandler> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ActionHandler {
        // The list keeps the order ContentSquare, click tracker, page tracker; a missing
        // definition for any of them makes scope.get throw before the service is built.
        return AnalyticsServiceImpl(
            services =
                listOf(
                    scope.get<ContentSquareTrackingService>(),
                    scope.get<ClickTracker>(),
                    scope.get<PageTracker>(),
                ),
        )
    }
}
