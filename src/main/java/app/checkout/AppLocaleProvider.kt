package app.checkout

import android.content.Context
import com.norvino.smartboxbeneficiary.system.LanguageManager
import common.ApiResult
import java.util.Locale

/**
 * The user's locale as the program's language setting has it (the device's until one is set), and
 * the countries the app offers.
 */
class AppLocaleProvider(private val context: Context) : LocaleProvider, LocaleRepository {

    override var locale: Locale? = currentLocale()
        private set

    override fun refresh() {
        locale = currentLocale()
    }

    override fun currentLocale(): Locale? = LanguageManager.selectedLocale ?: context.resources.configuration.locales[0]

    override fun getSupportedLocales(): List<Locale> = LanguageManager.languagesLocales.toList()

    override fun getLocales(): ApiResult<List<Locale>> = ApiResult.Success(getSupportedLocales())

    /** A locale a country code, named in the user's language. */
    override fun getLocalesByCodes(codes: List<String>): ApiResult<List<Locale>> =
        ApiResult.Success(codes.map { Locale(currentLocale()?.language ?: "", it) })
}
