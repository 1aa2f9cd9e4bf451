/*
 * Robolectric tests of IdpGooglePlayGames against shadowed system services. setUp installs the
 * Google Play services package, adds a Google account and sets a server client id, which tearDown
 * clears again. signOut removes all accounts, and some tests remove the package, to reach the
 * failure paths. Asynchronous calls are wrapped in await, which runs the main looper until the
 * callback answers. ScreenActivity records the screens started over it, so a test can tell which
 * Activity launched them.
 */
package com.galvivo.idp.googleplaygames

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.await
import com.galvivo.idp.interfaces.GooglePlayGames.PlayGamesAccount
import com.galvivo.startGameActivity
import com.prilerex.hivecore.Configuration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A game Activity that remembers the screens started over it. */
class ScreenActivity : Activity() {
    /**
     * Every intent passed to startActivityForResult, in call order.
     */
    val started = ArrayList<Intent>()

    @Deprecated("Deprecated in Java")
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        started.add(intent)
        // super is still called so that Robolectric's shadow also sees the started screen.
        super.startActivityForResult(intent, requestCode)
    }
}

@RunWith(RobolectricTestRunner::class)
class IdpGooglePlayGamesTest {
    private lateinit var activity: Activity
    private lateinit var playGames: IdpGooglePlayGames

    @Before
    fun setUp() {
        activity = startGameActivity()
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        shadowOf(AccountManager.get(activity)).addAccount(Account("player@example.com", "com.google"))
        Configuration.googlePlayGamesServerClientId = "test-server-client-id"
        playGames = IdpGooglePlayGames(activity)
    }

    @After
    fun tearDown() {
        Configuration.googlePlayGamesServerClientId = ""
    }

    /**
     * Every callback must find getCurrentAccount already equal to the account it gets, so each
     * sign-in also checks that the current account is set first. silent uses isAuthenticated
     * instead of signIn.
     */
    private fun signIn(silent: Boolean = false) = await<Pair<PlayGamesAccount?, String?>> { answer ->
        val listener = { account: PlayGamesAccount?, error: String? ->
            assertSame(account, playGames.getCurrentAccount())
            answer(account to error)
        }
        if (silent) playGames.isAuthenticated(listener) else playGames.signIn(listener)
    }

    private fun signOut() {
        shadowOf(AccountManager.get(activity)).removeAllAccounts()
    }

    /**
     * Awaits a call that reports one ResultAPI through the callback it is given.
     */
    private fun call(start: ((ResultAPI) -> Unit) -> Unit) = await<ResultAPI> { answer -> start(answer) }

    @Test
    fun signInGivesThePlayersAccount() {
        val (account, error) = signIn()
        assertNull(error)
        assertEquals("player", account!!.displayName)
        assertNotNull(account.playerId)
        assertNotNull(account.serverAuthCode)
        assertTrue(playGames.lastAuthenticated())

        // A silent check after sign-in must find the same player.
        val (silentAccount, _) = signIn(silent = true)
        assertEquals(account.playerId, silentAccount!!.playerId)
    }

    @Test
    fun signInReportsWhatIsMissing() {
        Configuration.googlePlayGamesServerClientId = ""
        // With the client id blank, sign-in gives no account and this error text.
        assertEquals(null to "Provisional key does not exist.", signIn())

        Configuration.googlePlayGamesServerClientId = "test-server-client-id"
        // With no account, the silent check gives no account, the message "SUCCESS" and no last
        // authentication.
        signOut()
        assertEquals(null to "SUCCESS", signIn(silent = true))
        assertFalse(playGames.lastAuthenticated())

        // The package is removed only after the account checks, so this case fails on Play
        // Services alone.
        shadowOf(activity.packageManager).removePackage("com.google.android.gms")
        assertEquals(null to "Google Play Services not available.", signIn())
    }

    @Test
    fun achievementsAreRevealedUnlockedAndIncremented() {
        assertTrue(call { playGames.achievementsReveal("first_win", it) }.isSuccess())
        assertTrue(call { playGames.achievementsUnlock("first_win", it) }.isSuccess())
        assertTrue(call { playGames.achievementsIncrement("hundred_wins", 3, it) }.isSuccess())
        // The calls without a callback only need to finish without throwing, whether signed in or
        // not.
        playGames.achievementsUnlock("first_win")

        signOut()
        playGames.achievementsUnlock("first_win")
        val refused = call { playGames.achievementsUnlock("first_win", it) }
        // Once signed out, an unlock with a callback must fail with this code and the message
        // SIGN_IN_REQUIRED.
        assertEquals(ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock, refused.code)
        assertEquals("SIGN_IN_REQUIRED", refused.message)
    }

    @Test
    fun leaderboardScoreIsSubmitted() {
        assertTrue(call { playGames.leaderboardsSubmitScore("weekly", 1200L, it) }.isSuccess())
        playGames.leaderboardsSubmitScore("weekly", 1300L)

        signOut()
        assertEquals(ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore,
            call { playGames.leaderboardsSubmitScore("weekly", 1400L, it) }.code)
    }

    @Test
    fun screensReportTheirResultThroughHiveActivity() {
        val results = ArrayList<ResultAPI>()
        playGames.showAchievements { results.add(it) }
        val achievements = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.action)

        // A request code that is not the screen's own must be ignored, and no result is delivered.
        HiveActivity.onActivityResult(activity, achievements.requestCode + 1, 10001, null)
        assertTrue(results.isEmpty())
        // For the screen's own request code, result code 10001 is expected to give INVALID_SESSION
        // with AuthV4GoogleLogout.
        HiveActivity.onActivityResult(activity, achievements.requestCode, 10001, null)
        assertEquals(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4GoogleLogout), results.single())

        // The game's Activity is recreated: the next screen starts over the new one.
        activity.finish()
        // The new Activity joins through HiveActivity.onCreate. The leaderboard screen must start
        // over it, as its recorded intents show, and not over the finished one.
        val recreated = Robolectric.buildActivity(ScreenActivity::class.java).setup().get().also { HiveActivity.onCreate(it) }
        playGames.showLeaderboards { results.add(it) }
        val leaderboards = shadowOf(recreated).nextStartedActivityForResult
        assertEquals(listOf(leaderboards.intent), recreated.started)
        HiveActivity.onActivityResult(recreated, leaderboards.requestCode, Activity.RESULT_CANCELED, null)
        // A canceled screen counts as success, and the message is "0", the value of
        // Activity.RESULT_CANCELED.
        assertEquals(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "0"), results[1])
    }

    @Test
    fun settingsComeFromConfigurationThenTheHiveConfig() {
        // The app id is not set by the test, so this value comes from the SDK's own configuration.
        assertEquals("000000000000", playGames.playGamesAppId)
        assertEquals("test-server-client-id", playGames.playGamesServerClientId)
        Configuration.googlePlayGamesServerClientId = ""
        // The server client id follows Configuration even when it is set blank.
        assertEquals("", playGames.playGamesServerClientId)

        assertFalse(playGames.isGpgPcEnvironment())
        // The PC environment is reported only once this system feature is present.
        shadowOf(activity.packageManager).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true)
        assertTrue(playGames.isGpgPcEnvironment())
    }
}
