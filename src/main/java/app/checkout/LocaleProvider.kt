package app.checkout

import java.util.Locale

interface LocaleProvider {
    /**
     * Returns a plain list, without the ApiResult wrapper used by LocaleRepository.
     */
    fun getSupportedLocales(): List<Locale>
}
