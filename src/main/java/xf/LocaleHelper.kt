package xf

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Gives a context whose resources are in [locale]; without one, the context as it is.
 */
object LocaleHelper {
    fun wrap(context: Context, locale: Locale?): Context {
        if (locale == null) return context
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
