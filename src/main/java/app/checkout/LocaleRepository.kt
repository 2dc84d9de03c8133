/*
 * Supplies locales, all or only those matching given codes.
 */
package app.checkout

import common.ApiResult
import java.util.Locale

interface LocaleRepository {
    fun getLocales(): ApiResult<List<Locale>>
    fun getLocalesByCodes(codes: List<String>): ApiResult<List<Locale>>
}
