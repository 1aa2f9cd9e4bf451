/*
 * Holds process-wide SDK settings in one singleton: plain mutable fields set by callers, a few
 * fields that accept only their first assignment, and fields that are seeded from and written back
 * to the PropertyManager store named by CORE_CONFIG (language, U13 age gate, mirror URL, whitelist
 * domains). Every language value passes through processLanguage, which resolves it against the
 * device locale, writes the result to the store and updates HiveContext's locale. The device facts
 * (GL renderer, disk, memory) are computed once, on first read, from
 * HiveCoreInitializer.initContext, so that context must be set before any of them is read.
 */
package com.prilerex.hivecore

import android.app.ActivityManager
import android.content.Context
import android.opengl.GLES20
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object Configuration {
    //Hive Core Config 파일
    private const val CORE_CONFIG = "hivecoreconfig.dat"
    //key값
    private const val HIVE_LANGUAGE = "coreconfig.hive_language"
    private const val HIVE_ANALYTICS_ID = "coreconfig.hive_analytics_id"
    private const val HIVE_AGE_GATE_U13 = "coreconfig.hive_age_gate_u13"
    private const val HIVE_COUNTRY_DEFAULT = "UNKNOWN"
    private const val MIRROR_URL = "coreconfig.mirror_url"
    private const val WHITELIST_DOMAIN = "coreconfig.whitelist_domain"

    //property
    var facebookPermissionList : List<String>? = null
    /**
     * Fallback used when neither an explicit language nor Platform.language is available.
     */
    private val HIVE_LANGUAGE_DEFAULT = HIVELanguage.LanguageEN
    /**
     * A non-blank stored value is used as-is. A blank or missing one is resolved from
     * Platform.language, and that resolution also writes the result back to the store.
     */
    var gameLanguage : String = (PropertyManager.getInstance(CORE_CONFIG).get(HIVE_LANGUAGE) ?: "").let { lang ->
        if(lang.isNullOrBlank()) {
            processLanguage(null)
        } else {
            lang
        }
    }
        set(value) {
            // Every assignment is normalised, stored and applied to HiveContext. For example,
            // assigning "zh" on a zh-TW device stores "zh-hant".
            field = processLanguage(value)
        }
    var hiveCountry : String = HIVE_COUNTRY_DEFAULT
        set(value) {
            // The country is accepted only while it still holds "UNKNOWN", so the first real
            // assignment sticks. Assigning "UNKNOWN" itself leaves it open.
            if(field == HIVE_COUNTRY_DEFAULT) {
                field = value
            }
        }
    var zone : ZoneType = ZoneType.REAL
    // Can only be assigned once; defaults to V4 while unset
    var interfaceType : InterfaceType? = null
        get() {
            return field ?: InterfaceType.V4
        }
        set(value) {
            // Assigning null while unset keeps the field unset, so a later non-null value is still
            // accepted.
            if(field != null) {
                return
            }
            field = value
        }
    val interfaceVersion : String
        get() {
            return when(interfaceType) {
                InterfaceType.C2S -> "C2S.21.0.1"
                InterfaceType.V1 -> "1.21.0.1"
                InterfaceType.V4, null -> "4.21.0.1"
            }
        }
    var timezone : JSONObject = JSONObject()
        set(value) {
            // A new object is taken only while the current one has no keys. After that,
            // assignments are ignored.
            if(field.length() <= 0) {
                field = value
            }
        }
    var readTimeoutSeconds : Int = 8
    var connectTimeoutSeconds : Int = 8
    var retryNetwork = true
    var company : String = ""
    var companyIndex = -1
    var appindex = -1
    var appId: String = Product.appIdentifier ?: ""
    var hiveCertificationKey : String = ""
    var channel : String = "C2S"
    var market : String = ""
    var serverId : String = ""
    var sdkVersion : String = ""
    var sdkBuildTime : String = "202306131518"
    var googleServerClientId : String = ""
    var googlePlayGamesServerClientId : String = ""
    var googleLegacySupport = false
    var wechatSecret : String = ""
    var wechatPaymentKey : String = ""
    var metaData: JSONObject?= null
    var minGooglePlayServices: Int = 0
    var adjustKey: String = ""
    var adjustSecretId: String = ""
    var adjustInfo1: String = ""
    var adjustInfo2: String = ""
    var adjustInfo3: String = ""
    var adjustInfo4: String = ""
    var singularKey: String = ""
    var appsflyerKey: String = ""
    val isRunningInFacebookCloud : Boolean by lazy {
        try {
            false
        } catch (exception: Exception) {
            false
        }
    }
    var hiveCommunityUrl : String = ""
    val analyticsId : String by lazy {
        try {
            return@lazy ""
        } catch (e: java.lang.Exception) {
            return@lazy ""
        }
    }
    /**
     * The value is true only when the stored text is "true" in any letter case. A missing key
     * reads as "false".
     */
    var ageGateU13 = java.lang.Boolean.parseBoolean(PropertyManager.getInstance(CORE_CONFIG).get(HIVE_AGE_GATE_U13, "false"))
        set(value) {
            // The store is rewritten only when the value actually changes.
            if(field == value) {
                return
            }
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            pm.set(HIVE_AGE_GATE_U13, value.toString())
            pm.write()
        }
    var useHercules = true
    var isUrlEncode = "Y"
    var mirrorUrl : String? = PropertyManager.getInstance(CORE_CONFIG).get(MIRROR_URL)
        set(value) {
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            // Assigning null deletes the stored key instead of storing an empty value, so the next
            // launch reads null again.
            if(value == null) {
                pm.remove(MIRROR_URL)
            } else {
                pm.set(MIRROR_URL, value)
            }
            pm.write()
        }
    var isMirrorUrlDirect = false
    /**
     * Stored the same way as mirrorUrl: null removes the key, and any other value is written
     * immediately.
     */
    var whiteListDomains : String? = PropertyManager.getInstance(CORE_CONFIG).get(WHITELIST_DOMAIN)
        set(value) {
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            if(value == null) {
                pm.remove(WHITELIST_DOMAIN)
            } else {
                pm.set(WHITELIST_DOMAIN, value)
            }
            pm.write()
        }
    var chinaMarketVivoOpenId: String = ""
    var chinaMarketVivoAppId: String = ""
    var gameId: String = ""
    val sessionId : Long by lazy {
        return@lazy try {
            0L
        } catch (e: java.lang.Exception) {
            0L
        }
    }
    // GL renderer name (read on the main thread) followed by the GLES version
    val deviceGlVersion : String by lazy {
        // runBlocking holds the calling thread until the main thread returns the renderer string.
        return@lazy runBlocking {
            val glEsVersion = ContextCompat.getSystemService(HiveCoreInitializer.initContext, ActivityManager::class.java)?.deviceConfigurationInfo?.glEsVersion
            // The renderer and version are joined with no separator. For example, renderer "R" and
            // version "3.2" give "R3.2".
            return@runBlocking "${withContext(Dispatchers.Main) { GLES20.glGetString(GLES20.GL_RENDERER) ?: "" }}${glEsVersion}"
        }
    }
    // Total size of the data and system partitions in GB, rounded to two decimals
    val deviceDiskSpace : Float by lazy {
        // The total size (block size × block count) of the data partition and the system root are
        // added together, without subtracting free space.
        val diskSize = StatFs(Environment.getDataDirectory().path).let {
            it.blockSizeLong * it.blockCountLong
        } + StatFs(Environment.getRootDirectory().path).let {
            it.blockSizeLong * it.blockCountLong
        }
        // Bytes are divided by 10^9 and rounded to two decimals. For example, 12,345,678,901 bytes
        // gives 1234.5678… → 1235 → 12.35.
        return@lazy ((diskSize.toDouble() / 1000000000 * 100).roundToInt() / 100.0).toFloat()
    }
    val deviceMemorySize : Float by lazy {
        val memoryInfo = ActivityManager.MemoryInfo()
        (HiveCoreInitializer.initContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        // Uses the same rounding as disk space. For example, totalMem 3,872,000,000 gives 387.2 →
        // 387 → 3.87.
        return@lazy ((memoryInfo.totalMem.toDouble() / 1000000000 * 100).roundToInt() / 100.0).toFloat()
    }
    private fun processLanguage(input : String?) : String {
        // An input that is null or blank falls back first to Platform.language and then to "en".
        val userLanguage = if(input.isNullOrBlank()) {
            Platform.language ?: HIVE_LANGUAGE_DEFAULT.value
        } else {
            input
        }

        var currentLanguage : String? = null
        // Maps language keys to the SDK's language codes. Bare "zh" maps to the marker
        // "exception", which sends the lookup to the second table.
        val jsonDataStandardLanguageTable : JSONObject = try {
            JSONObject("{\"ko\":\"ko\",\"en\":\"en\",\"ja\":\"ja\",\"zh-hans\":\"zh-hans\",\"zh-hant\":\"zh-hant\",\"ru\":\"ru\",\"de\":\"de\",\"fr\":\"fr\",\"es\":\"es\",\"id\":\"id\",\"th\":\"th\",\"tr\":\"tr\",\"vi\":\"vi\",\"it\":\"it\",\"pt\":\"pt\",\"ar\":\"ar\",\"zh\":\"exception\",\"zh_HK\":\"zh-hant\",\"zh_TW\":\"zh-hant\",\"zh_MO\":\"zh-hant\",\"zh_CN\":\"zh-hans\",\"zh_SG\":\"zh-hans\"}")
        } catch(e : JSONException) {
            Logger.coreLog("[Configuration] processLanguage() jsonDataStandardLanguageTable e: ${e.message}", Logger.LogType.Warning)
            JSONObject()
        }
        // Used only for keys marked "exception" above. It maps "zh" to "zh-hant".
        val jsonDataExceptionLanguageTable : JSONObject = try {
            JSONObject("{\"zh\":\"zh-hant\"}")
        } catch(e : JSONException) {
            Logger.coreLog("[Configuration] processLanguage() jsonDataExceptionLanguageTable e: ${e.message}", Logger.LogType.Warning)
            JSONObject()
        }
        //ScriptCode 검사
        val scriptCode : String? = try {
            // Locale.getScript gives an empty string when no script is set. The key then becomes,
            // for example, "zh-", which matches nothing in the table.
            Locale.getDefault().script.lowercase(Locale.US)
        }catch (e : Exception) {
            null
        }

        val hiveLanguageKey = userLanguage.lowercase(Locale.US)
        // Lookup 1 uses language plus script. For example, "zh" with script "Hans" becomes
        // "zh-hans", which maps to "zh-hans".
        val scripted = scriptCode?.let {
            String.format("%s-%s", hiveLanguageKey, it).lowercase(Locale.US)
        }?.let {
            try {
                jsonDataStandardLanguageTable.opt(it)
            } catch (e : Exception) {
                Logger.coreLog("[Configuration] processLanguage() scriptCode e: ${e.message}", Logger.LogType.Warning)
                null
            }
        }
        currentLanguage = scripted as? String
        // The lookup compares keys exactly, so the country is uppercased to match table keys such
        // as "zh_TW".
        val countryCode = Locale.getDefault().country.uppercase(Locale.US)
        if (currentLanguage == null) {
            val countryKeyed = try {
                // Lookup 2 uses language plus country. For example, "zh" on a CN device becomes
                // "zh_CN", which maps to "zh-hans".
                jsonDataStandardLanguageTable.opt(String.format("%s_%s", hiveLanguageKey, countryCode))
            } catch(e : Exception) {
                Logger.coreLog("[Configuration] processLanguage() countryCode e: ${e.message}", Logger.LogType.Warning)
                null
            }
            currentLanguage = countryKeyed as? String
        }
        if (currentLanguage == null) {
            try {
                // Lookup 3 uses the bare language. For example, "zh" on a US device misses "zh_US"
                // and reaches "exception", which then resolves to "zh-hant".
                val key = jsonDataStandardLanguageTable.opt(hiveLanguageKey)
                // Only the "exception" marker is redirected. Any other string is taken as the
                // final code.
                if (key as? String == "exception") {
                    currentLanguage =
                        (jsonDataExceptionLanguageTable.opt(hiveLanguageKey) as? String)
                } else {
                    currentLanguage = (key as? String)
                }
            } catch(e : Exception) {
                Logger.coreLog("[Configuration] processLanguage() currentLanguage e: ${e.message}", Logger.LogType.Warning)
            }
        }
        // Anything not in the tables ends as the default "en".
        currentLanguage = currentLanguage ?: HIVE_LANGUAGE_DEFAULT.value

        // The resolved code is stored and applied on every call, including the one made while
        // gameLanguage is being initialised.
        val pm = PropertyManager.getInstance(CORE_CONFIG)
        pm.set(HIVE_LANGUAGE, currentLanguage)
        pm.write()

        HiveContext.updateLocale(currentLanguage)
        return currentLanguage
    }

    enum class ZoneType(val value: String) {
        REAL("real"),
        SANDBOX("sandbox"),
        TEST("test"),
        DEV("dev");

        companion object {
            /**
             * Matching is exact and case-sensitive. Any unknown text, such as "Sandbox", falls
             * back to REAL.
             */
            fun getEnum(value: String): ZoneType {
                for (type in values()) {
                    if (value == type.value) {
                        return type
                    }
                }
                return REAL
            }
        }
    }

    enum class HIVELanguage(val value: String) {
        LanguageAR("ar"),
        LanguageDE("de"),
        LanguageEN("en"),
        LanguageES("es"),
        LanguageFR("fr"),
        LanguageIN("in"),
        LanguageIT("it"),
        LanguageJA("ja"),
        LanguageKO("ko"),
        LanguagePT("pt"),
        LanguageRU("ru"),
        LanguageTH("th"),
        LanguageTR("tr"),
        LanguageVI("vi"),
        LanguageZHS("zh-hans"),
        LanguageZHT("zh-hant");

        companion object {
            /**
             * Matching is exact against the code. For example, "zh-hans" gives LanguageZHS, while
             * "EN" or any unknown code gives LanguageEN.
             */
            fun getEnum(value: String): HIVELanguage {
                for (language in values()) {
                    if (language.value == value) {
                        return language
                    }
                }
                return LanguageEN
            }
        }
    }

    enum class InterfaceType {
        C2S,
        V1,
        V4
    }
}
