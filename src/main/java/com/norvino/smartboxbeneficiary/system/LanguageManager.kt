/*
 * Keeps the app's chosen locale and applies it to Android contexts. initLanguage loads the
 * selected locale from shared preferences, and getLocale resolves one when it is still null.
 * setNewLanguage then writes that locale into a context's configuration and keeps the result in
 * NorvinoApplication.localizedContext. The location and language strings prefer the store's
 * settings location, then the selected locale, then that localized context. The offered list is
 * the shared locale array narrowed by remote toggles, and the index, count and flag lookups all
 * read from it.
 */
package com.norvino.smartboxbeneficiary.system

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.extensions.platform.getContryLanguage
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.norvino.smartboxbeneficiary.system.languagesLocales as allLanguagesLocales
import java.lang.ref.WeakReference
import java.util.Locale

object LanguageManager {
    /**
     * Shared-preferences key holding the locale as Locale.toString(), e.g. "fr_CH", written by
     * storeLanguage and split on '_' when read.
     */
    const val LANGUAGE_KEY = "language"

    private const val TAG = "LanguageManager"

    var selectedLocale: Locale? = null
    /**
     * Set only by initLanguage, to the same locale loaded from preferences.
     */
    var reportingLocale: Locale? = null

    val selectedLocaleIndex: Int
        get() = selectedLocale?.let { languagesLocales.indexOf(it) }.let {
            if (it == null || it == -1) 0 else it
        }

    val location: String
        get() = ((mainStore.state as NorvinoState).settings.location?.country ?: selectedLocale?.country
        ?: NorvinoApplication.localizedContext.get()?.resources?.configuration?.locale!!.country)
        .toUpperCase()

    val language: String
        get() = ((mainStore.state as NorvinoState).settings.location?.language ?: selectedLocale?.language
        ?: NorvinoApplication.localizedContext.get()?.resources?.configuration?.locale!!.language)
        .toLowerCase()
        .capitalize()

    val displayLanguages: List<String>
        get() = languagesLocales.map { it.getContryLanguage() }

    // Ireland, Denmark and Sweden are only offered when their remote toggle is on
    val languagesLocales: Array<Locale>
        get() =  allLanguagesLocales.filter { locale ->
            !((locale.country == "IE" && (!FirebaseRemoteConfiguration.getBoolean("irelandLocationToggle") || locale.country != "IE")) ||
                    (locale.country == "DK" && (!FirebaseRemoteConfiguration.getBoolean("denmarkLocationToggle") || locale.country != "DK")) ||
                    (locale.country == "SE" && (!FirebaseRemoteConfiguration.getBoolean("swedenLocationToggle") || locale.country != "SE")))
        }.toTypedArray()

    val languages: List<Locale>
        get() = languagesLocales.toList()

    /**
     * Counts offered locales sharing the selected country: fr_CH gives 3 (de, fr, it), fr_FR gives
     * 1, and no selection searches "" and gives 0.
     */
    fun countAvailableLanguages(): Int = getLanguagesByCountry(selectedLocale?.country ?: "")

    private fun getLanguagesByCountry(country: String): Int {
        var count = 0
        languagesLocales.forEach {
            if (it.country == country) {
                count++
            }
        }

        return count
    }

    /**
     * Keyed by country, so all three Swiss locales share one flag.
     */
    fun getFlagResource(locale: Locale): Int? = languageFlags[locale.country]

    fun initLanguage() {
        NorvinoPreferenceManager.defaultSharedPreferences.getString(LANGUAGE_KEY, null)?.split('_')?.run {
            // An entry such as "it_CH" yields Locale("it", "CH").
            selectedLocale = Locale(getOrNull(0), getOrNull(1))
            reportingLocale = selectedLocale
        }
    }

    @SuppressLint("ApplySharedPref")
    fun storeLanguage() {
        NorvinoPreferenceManager.defaultSharedPreferences.edit()
                .putString(LANGUAGE_KEY, selectedLocale?.toString())
                .commit()
    }

    fun getUpdatedLanguageContext(context: Context): Context {
        return setNewLanguage(context)
    }

    fun setNewLanguage(context: Context): Context {
        // A locale already chosen is kept; only a null one is resolved.
        selectedLocale = selectedLocale ?: getLocale()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) updateResources(context) else updateResourcesLegacy(context)
    }

    private fun getLocale(): Locale {
        val localLocale =
            NorvinoPreferenceManager.defaultSharedPreferences.getString(LANGUAGE_KEY, Locale.getDefault().toString())
        Log.d(TAG, "selectedLocale($selectedLocale) localLocale($localLocale)")
        var locale = selectedLocale
        if (locale == null)
            // Resolves the stored or default locale string against the full list: de_DE is absent,
            // so the first "de" entry, de_CH, is used; pt_BR has no "pt" match, so the English
            // entry en_IE is used; otherwise index 0, fr_FR.
            locale = if (allLanguagesLocales.size > 1) {
                localLocale?.split("_")?.let {
                    Locale(it[0], it.getOrElse(1) { "" })
                }?.let {
                    if (!allLanguagesLocales.contains(it)) {
                        when {
                            hasLocaleWithSameLanguage(it) -> getLocaleWithSameLanguage(it)
                            hasLocaleWithSameLanguage(Locale("en", "")) -> getLocaleWithSameLanguage(
                                Locale("en", "")
                            )
                            else -> allLanguagesLocales[0]
                        }
                    } else {
                        it
                    }
                } ?: allLanguagesLocales[0]
            } else
                languagesLocales[selectedLocaleIndex]
        return locale
    }

    private fun hasLocaleWithSameLanguage(locale: Locale): Boolean {
        return getLocaleWithSameLanguage(locale) != null
    }

    private fun getLocaleWithSameLanguage(locale: Locale): Locale? {
        return allLanguagesLocales.firstOrNull {
            it.language == locale.language
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResources(context: Context): Context {
        Locale.setDefault(selectedLocale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(selectedLocale)
        configuration.setLayoutDirection(selectedLocale)
        // The new configuration context is held only weakly, so location and language read it with
        // !!.
        NorvinoApplication.localizedContext = WeakReference(
            context.createConfigurationContext(configuration)
        )
        return NorvinoApplication.localizedContext.get()!!
    }

    @Suppress("DEPRECATION")
    private fun updateResourcesLegacy(context: Context): Context {
        Locale.setDefault(selectedLocale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = selectedLocale
        configuration.setLayoutDirection(selectedLocale)

        // Before API 24 the existing resources are updated in place and the same context is
        // returned.
        resources.updateConfiguration(
            configuration,
            resources.displayMetrics
        )
        NorvinoApplication.localizedContext = WeakReference(context)
        return context
    }

    fun getLocationString(): String = location.toLowerCase()
        .capitalize()
        .let {
            // Switzerland and Belgium append the language: CH with German gives "ChDe", while FR
            // gives "Fr".
            if (it == "Ch" || it == "Be") "$it${language.toLowerCase()
                .capitalize()}" else it
        }

    fun getLocationStringForPlaceHolder(): String = location.toLowerCase()
        .capitalize()
        .let {
            // CH with French gives "ch/fr"; other countries give just the lowercased code, e.g.
            // "es".
            if (it == "Ch") "${location.toLowerCase()}/${language.toLowerCase()}" else location.toLowerCase()
        }
}
