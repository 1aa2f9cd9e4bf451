package com.prilerex.hivecore

import android.content.Context
import java.util.Locale

/**
 * The SDK's locale, set from Configuration.gameLanguage; the SDK reads its own string resources in
 * it, whatever the device's language is.
 */
object HiveContext {
    var locale: Locale = Locale.getDefault()
        private set

    /** The application context in the SDK's locale. */
    val context: Context
        get() {
            val base = HiveCoreInitializer.initContext
            val configuration = android.content.res.Configuration(base.resources.configuration)
            configuration.setLocale(locale)
            return base.createConfigurationContext(configuration)
        }

    /** language is a game language code such as "en" or "zh-hans". */
    fun updateLocale(language: String) {
        locale = Locale.forLanguageTag(language)
    }
}
