/*
 * Registers the Contentsquare tracker and tracking service as Koin singletons.
 */
package analytics

import org.koin.dsl.module

object ContentSquareModule {

    val module = module {
        single { ContentSquareTracker(get(), get() )  }
        single { ContentSquareTrackingService(get(), get()) }
    }
}
