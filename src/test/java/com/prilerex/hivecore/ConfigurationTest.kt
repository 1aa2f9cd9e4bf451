/*
 * Robolectric tests of Configuration's settings: language normalising and lookup, settings that
 * keep their first value, persisted settings and their removal, code lookups, and device figures.
 * stored() builds a fresh PropertyManager through the internal constructor, bypassing
 * getInstance's cached instance, so it sees only what was written to hivecoreconfig.dat. A passing
 * check there therefore proves the value was written out. The default Locale is captured per test
 * instance and restored after each test, since several tests change it.
 */
package com.prilerex.hivecore

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import com.galvivo.await
import com.galvivo.startGameActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.util.Locale
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {
    private val deviceLocale = Locale.getDefault()

    @Before
    fun setUp() {
        startGameActivity()
    }

    @After
    fun tearDown() {
        Locale.setDefault(deviceLocale)
    }

    /** A fresh read of hivecoreconfig.dat, as after a restart. */
    private fun stored(key: String) = PropertyManager("hivecoreconfig.dat").get(key)

    @Test
    fun gameLanguageIsNormalisedStoredAndApplied() {
        Locale.setDefault(Locale.US)
        // "JA" is expected back in lower case, stored under coreconfig.hive_language and applied
        // to HiveContext.locale.
        Configuration.gameLanguage = "JA"
        assertEquals("ja", Configuration.gameLanguage)
        assertEquals("ja", stored("coreconfig.hive_language"))
        assertEquals("ja", HiveContext.locale.language)

        // A blank language falls back to the device's, en under Locale.US, and that fallback is
        // stored too.
        Configuration.gameLanguage = " "
        assertEquals("en", Configuration.gameLanguage)
        assertEquals("en", stored("coreconfig.hive_language"))
    }

    @Test
    fun languageTablesResolveScriptThenCountryThenLanguage() {
        // Each case is device locale, input, expected result. A blank input takes the device
        // locale: its script (Hans or Hant) decides first, else its country (TW gives zh-hant).
        // Bare "zh" on an en-US device gives zh-hant, and an unknown code such as "xx" gives en.
        val cases = listOf(
            Triple("zh-Hans-US", "", "zh-hans"),
            Triple("zh-Hant-US", "", "zh-hant"),
            Triple("zh-TW", "", "zh-hant"),
            Triple("en-US", "zh", "zh-hant"),
            Triple("en-US", "zh-hans", "zh-hans"),
            Triple("en-US", "xx", "en")
        )
        for ((device, input, expected) in cases) {
            Locale.setDefault(Locale.forLanguageTag(device))
            Configuration.gameLanguage = input
            assertEquals("$device, \"$input\"", expected, Configuration.gameLanguage)
        }
    }

    @Test
    fun setOnceSettingsKeepTheirFirstValue() {
        // "UNKNOWN" does not count as a value, so KR is the first real country and US is ignored.
        Configuration.hiveCountry = "UNKNOWN"
        Configuration.hiveCountry = "KR"
        Configuration.hiveCountry = "US"
        assertEquals("KR", Configuration.hiveCountry)

        assertEquals("4.21.0.1", Configuration.interfaceVersion)
        Configuration.interfaceType = Configuration.InterfaceType.C2S
        Configuration.interfaceType = Configuration.InterfaceType.V1
        assertEquals(Configuration.InterfaceType.C2S, Configuration.interfaceType)
        assertEquals("C2S.21.0.1", Configuration.interfaceVersion)

        // An empty JSONObject does not count as set, so Asia/Seoul is kept over UTC.
        Configuration.timezone = JSONObject()
        Configuration.timezone = JSONObject().put("id", "Asia/Seoul")
        Configuration.timezone = JSONObject().put("id", "UTC")
        assertEquals("Asia/Seoul", Configuration.timezone.getString("id"))
    }

    @Test
    fun persistedSettingsSurviveARestartAndNullRemovesThem() {
        Configuration.ageGateU13 = true
        Configuration.mirrorUrl = "https://mirror.example"
        Configuration.whiteListDomains = "a.example,b.example"
        assertEquals("true", stored("coreconfig.hive_age_gate_u13"))
        assertEquals("https://mirror.example", stored("coreconfig.mirror_url"))
        assertEquals("a.example,b.example", stored("coreconfig.whitelist_domain"))

        // Setting null removes just that key from the file, while the age gate stays stored as
        // "true".
        Configuration.mirrorUrl = null
        Configuration.whiteListDomains = null
        assertNull(stored("coreconfig.mirror_url"))
        assertNull(stored("coreconfig.whitelist_domain"))
        assertEquals("true", stored("coreconfig.hive_age_gate_u13"))
    }

    @Test
    fun codeLookupsFallBackToTheDefault() {
        assertEquals(Configuration.ZoneType.SANDBOX, Configuration.ZoneType.getEnum("sandbox"))
        // The lookup is case-sensitive: "Sandbox" matches nothing and falls back to REAL, as
        // "klingon" falls back to English.
        assertEquals(Configuration.ZoneType.REAL, Configuration.ZoneType.getEnum("Sandbox"))
        assertEquals(Configuration.HIVELanguage.LanguageZHT, Configuration.HIVELanguage.getEnum("zh-hant"))
        assertEquals(Configuration.HIVELanguage.LanguageEN, Configuration.HIVELanguage.getEnum("klingon"))
    }

    @Test
    fun deviceFiguresAreReadFromTheDevice() {
        val context = HiveCoreInitializer.initContext
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 5,905,580,032 bytes of memory in decimal gigabytes is 5.9056, shown to two places as
        // 5.91.
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 5_905_580_032 })
        assertEquals(5.91f, Configuration.deviceMemorySize)

        // 7,680,000 blocks of 4,096 bytes: 31,457,280,000 bytes
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 7_680_000, 0, 0)
        // The root directory is registered with no blocks, so the expected figure rests on the
        // data directory alone: 31.457 GB, shown as 31.46.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 0, 0, 0)
        assertEquals(31.46f, Configuration.deviceDiskSpace)

        // The GL version is read on a separate thread while await keeps the main looper running;
        // it must end with the device's GLES version string.
        val glVersion = await<String> { answer -> thread { answer(Configuration.deviceGlVersion) } }
        assertTrue(glVersion, glVersion.endsWith(activityManager.deviceConfigurationInfo.glEsVersion))
    }
}
