package app.checkout

import java.util.Locale

interface LocaleProvider {
    /** The user's locale as last read; null before it is known. */
    val locale: Locale?

    /** Reads the user's locale again. */
    fun refresh()

    /** The user's locale now. */
    fun currentLocale(): Locale?

    /**
     * Returns a plain list, without the ApiResult wrapper used by LocaleRepository.
     */
    fun getSupportedLocales(): List<Locale>
}
