/*
 * Connects the game to Google Play Games Services: it checks or starts sign-in, builds an account
 * record from the current player and a server auth code, and forwards achievement and leaderboard
 * calls. The public listener methods launch coroutines on the IO dispatcher. These call private
 * suspend wrappers, each of which turns a Play Games Task into a Pair of result and status text
 * through suspendCancellableCoroutine, and then call the listener on the main thread. Two pieces
 * of state are shared. lastAuthenticated is written by the auth wrappers, and account is written
 * by the public isAuthenticated and signIn once they finish. The achievement and leaderboard
 * screens are opened with a random request code and a lifecycle listener that matches on it.
 * Configuration values come from the "googleplaygames" provider section.
 */
package com.galvivo.idp.googleplaygames

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.startActivityForResultCatching
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.Player
import com.google.android.gms.games.PlayersClient
import com.google.android.gms.games.leaderboard.ScoreSubmissionData
import com.google.android.gms.tasks.Task
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.idp.interfaces.GooglePlayGames
import com.galvivo.idp.interfaces.GooglePlayGames.PlayGamesAccount
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import java.security.SecureRandom
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The constructor context is used for the non-UI Play Services availability check and for the
 * package manager lookup. Everything that needs an Activity goes through the activity property
 * instead.
 */
class IdpGooglePlayGames(private val context: Context) : GooglePlayGames {
    /**
     * Resolved on every use. All four Play Games clients below are built from this activity on
     * each call, so they follow the game's Activity when it is recreated.
     */
    private val activity: Activity get() = HiveActivity.getRecentActivity()

    /**
     * Key names looked up in the provider JSON returned by getProviderFromHiveConfig(). The
     * provider JSON is the second source for playGamesServerClientId.
     */
    private val keyGooglePlayGamesPlayAppId = "@playAppId"
    private val keyGooglePlayGamesServerClientId = "@serverClientId"

    /**
     * Read once on first access and cached for this object's lifetime. A missing key yields "",
     * and that empty value stays cached even if the configuration changes later.
     */
    override val playGamesAppId: String by lazy {
        getProviderFromHiveConfig().optString(keyGooglePlayGamesPlayAppId, "")
    }

    /**
     * Each access builds a new client from the current activity, so none of these four clients is
     * held between calls.
     */
    private val gamesSignInClient: GamesSignInClient
        get() = PlayGames.getGamesSignInClient(activity)
    private val playersClient: PlayersClient
        get() = PlayGames.getPlayersClient(activity)
    private val achievementsClient: AchievementsClient
        get() = PlayGames.getAchievementsClient(activity)
    private val leaderboardsClient: LeaderboardsClient
        get() = PlayGames.getLeaderboardsClient(activity)

    /**
     * Recomputed on every access, with a fallback order. First comes Configuration's value if it
     * is neither null nor blank. Next comes the provider JSON entry if it is not blank. Then comes
     * the string resource, and finally "". For example, a null Configuration value with "abc" in
     * the JSON gives "abc", and the resource is never read. A blank final result makes
     * checkInvalidSetup report a setup error.
     */
    override val playGamesServerClientId: String
        get() = Configuration.googlePlayGamesServerClientId.takeIf { !it.isNullOrBlank() }
            ?: getProviderFromHiveConfig().optString(keyGooglePlayGamesServerClientId, "")
                .takeIf { it.isNotBlank() } ?: Resource.getString("google_play_games_server_client_id") ?: ""

    /**
     * Resolves to (true, status name) only when the task succeeds and reports authenticated. Every
     * other outcome resolves to false with the status name, setup reason or exception message. The
     * setup check runs without UI, so it uses the application context.
     */
    private suspend fun isAuthenticated(): Pair<Boolean, String?> = suspendCancellableCoroutine { cont ->
        LoggerImpl.d("[GooglePlayGames] isAuthenticated()")

        val checkSetupPair = checkInvalidSetup()

        if (checkSetupPair.first) {
            LoggerImpl.w("[GooglePlayGames] isAuthenticated check setup : ${checkSetupPair.second}")
            // Every resume is guarded by isActive because the caller may already have cancelled
            // the continuation, and resuming it a second time would throw.
            if (cont.isActive) cont.resume(false to checkSetupPair.second)
            return@suspendCancellableCoroutine
        }

        try {
            // The Play Games task completes asynchronously. lastAuthenticated is updated only
            // inside this callback, so a setup failure or a thrown exception leaves it at its
            // previous value.
            gamesSignInClient.isAuthenticated().addOnCompleteListener { task: Task<AuthenticationResult> ->
                val logMsg = logTaskStatusCode(task)
                if (task.isSuccessful) {
                    // A successful task with a null result is treated the same as "not
                    // authenticated".
                    val isAuthenticated = task.result?.isAuthenticated ?: false
                    if (isAuthenticated) {
                        LoggerImpl.d("[GooglePlayGames] isAuthenticated - successful : $logMsg")
                        lastAuthenticated = true
                        if (cont.isActive) cont.resume(true to logMsg)
                    } else {
                        LoggerImpl.w("[GooglePlayGames] isAuthenticated - failed : $logMsg")
                        lastAuthenticated = false
                        if (cont.isActive) cont.resume(false to logMsg)
                    }
                } else {
                    LoggerImpl.w("[GooglePlayGames] isAuthenticated - failed : $logMsg")
                    lastAuthenticated = false
                    if (cont.isActive) cont.resume(false to logMsg)
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] isAuthenticated - exception : ${e.message}")
            if (cont.isActive) cont.resume(false to e.message)
        }
    }

    /**
     * Mirrors isAuthenticated() but calls signIn() on the client. Its setup check passes ui =
     * true, so the availability check receives the current activity instead of the application
     * context.
     */
    private suspend fun signIn(): Pair<Boolean, String?> = suspendCancellableCoroutine { cont ->
        LoggerImpl.d("[GooglePlayGames] signIn()")

        val checkSetupPair = checkInvalidSetup(true)

        if (checkSetupPair.first) {
            LoggerImpl.w("[GooglePlayGames] signIn check setup : ${checkSetupPair.second}")
            if (cont.isActive) cont.resume(false to checkSetupPair.second)
            return@suspendCancellableCoroutine
        }

        try {
            gamesSignInClient.signIn().addOnCompleteListener { task: Task<AuthenticationResult> ->
                val logMsg = logTaskStatusCode(task)
                if (task.isSuccessful) {
                    val isAuthenticated = task.result?.isAuthenticated ?: false
                    if (isAuthenticated) {
                        LoggerImpl.d("[GooglePlayGames] signIn - successful : $logMsg")
                        lastAuthenticated = true
                        if (cont.isActive) cont.resume(true to logMsg)
                    } else {
                        LoggerImpl.w("[GooglePlayGames] signIn - failed : $logMsg")
                        lastAuthenticated = false
                        if (cont.isActive) cont.resume(false to logMsg)
                    }
                } else {
                    LoggerImpl.w("[GooglePlayGames] signIn - failed : $logMsg")
                    lastAuthenticated = false
                    if (cont.isActive) cont.resume(false to logMsg)
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] signIn - exception : ${e.message}")
            if (cont.isActive) cont.resume(false to e.message)
        }
    }

    /**
     * Requests a one-time server auth code for playGamesServerClientId without forcing a refresh.
     * No setup check is done here; this is only reached through createPlayGamesAccount after
     * authentication succeeded. Success requires a non-null code, so it resolves to (code, status)
     * or (null, reason).
     */
    private suspend fun requestServerSideAccess(): Pair<String?, String?> =
        suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[GooglePlayGames] requestServerSideAccess()")

            try {
                gamesSignInClient.requestServerSideAccess(playGamesServerClientId, /* forceRefresh= */false)
                    .addOnCompleteListener { task: Task<String?> ->
                        val logMsg = logTaskStatusCode(task)
                        if (task.isSuccessful && task.result != null) {
                            val result = task.result
                            LoggerImpl.d("[GooglePlayGames] requestServerSideAccess - successful : $result")
                            if (cont.isActive) cont.resume(result to logMsg)
                        } else {
                            LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - failed : $logMsg")
                            if (cont.isActive) cont.resume(null to logMsg)
                        }
                    }
            } catch (e: Throwable) {
                LoggerImpl.w("[GooglePlayGames] requestServerSideAccess - exception : ${e.message}")
                if (cont.isActive) cont.resume(null to e.message)
            }
        }

    /**
     * Resolves to the signed-in Player, or to null with the status name when the task fails or
     * returns no player.
     */
    private suspend fun currentPlayer(): Pair<Player?, String?> = suspendCancellableCoroutine { cont ->
        LoggerImpl.d("[GooglePlayGames] currentPlayer()")

        try {
            playersClient.currentPlayer.addOnCompleteListener { task: Task<Player?> ->
                val logMsg = logTaskStatusCode(task)
                if (task.isSuccessful && task.result != null) {
                    LoggerImpl.d("[GooglePlayGames] currentPlayer - successful : $logMsg")
                    if (cont.isActive) cont.resume(task.result to logMsg)
                } else {
                    LoggerImpl.d("[GooglePlayGames] currentPlayer - failed : $logMsg")
                    if (cont.isActive) cont.resume(null to logMsg)
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] currentPlayer - exception : ${e.message}")
            if (cont.isActive) cont.resume(null to e.message)
        }
    }

    /**
     * Runs currentPlayer() and then requestServerSideAccess() one after the other in a new IO
     * coroutine that is not tied to the caller's cancellation. If both fail, error ends up holding
     * the server-side reason because that assignment runs last. For example, a player failure
     * followed by a server access failure reports only the second message.
     */
    private suspend fun createPlayGamesAccount(): Pair<PlayGamesAccount?, String?> =
        suspendCancellableCoroutine { cont ->
            LoggerImpl.d("[GooglePlayGames] createPlayGamesAccount()")

            CoroutineScope(Dispatchers.IO).launch {
                var error: String? = null

                val currentPlayerResult = currentPlayer()
                if (currentPlayerResult.first == null) error = currentPlayerResult.second

                val serverSideAccessResult = requestServerSideAccess()
                if (serverSideAccessResult.first == null) error = serverSideAccessResult.second

                // An account is built only when both the player and the server auth code were
                // obtained. Any failure gives (null, reason) with no partial account.
                if (error == null) {
                    val playGamesAccount = object : PlayGamesAccount {
                        // All four values are copied when the object is created, so later changes
                        // on the Player do not show through.
                        override val playerId: String? = currentPlayerResult.first?.playerId
                        override val displayName: String? = currentPlayerResult.first?.displayName
                        override val iconImageUri: String? = currentPlayerResult.first?.iconImageUri?.toString()
                        override val serverAuthCode: String? = serverSideAccessResult.first

                        override fun toString(): String {
                            return "[PlayGamesAccount] : \n" +
                                    "    playerId: $playerId\n" +
                                    "    displayName: $displayName\n" +
                                    "    iconImageUri: $iconImageUri\n" +
                                    "    serverAuthCode: $serverAuthCode\n"
                        }
                    }

                    // The inner coroutine may finish after the outer call was cancelled, so the
                    // guard drops the result instead of resuming a dead continuation. Logging
                    // follows the resume and is skipped along with it.
                    if (cont.isActive) {
                        cont.resume(playGamesAccount to null)
                        LoggerImpl.d("[GooglePlayGames] createPlayGamesAccount - successful : $playGamesAccount")
                    }

                } else {
                    if (cont.isActive) {
                        cont.resume(null to error)
                        LoggerImpl.w("[GooglePlayGames] createPlayGamesAccount - failed : $error")
                    }
                }
            }
        }

    /**
     * Returns (true, reason) when Play Games calls cannot proceed, and (false, null) otherwise.
     * Service availability is checked first, so missing Play Services is reported even when the
     * server client id is also blank. The ui flag selects activity or context and is passed
     * through to Android.isGooglePlayServicesAvailable.
     */
    private fun checkInvalidSetup(ui: Boolean = false): Pair<Boolean, String?> {
        return if (!Android.isGooglePlayServicesAvailable(if (ui) activity else context, ui)) {
            true to "Google Play Services not available."
        } else if (playGamesServerClientId.isBlank()) {
            true to "Provisional key does not exist."
        } else {
            false to null
        }
    }

    /**
     * Tests the package manager for a system feature flag. The result is echoed to standard output
     * with println and not through LoggerImpl.
     */
    override fun isGpgPcEnvironment(): Boolean {
        val isPcEnvironment = context.applicationContext.packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")
        println("[GooglePlayGames] - isPcEnvironment : $isPcEnvironment")

        return isPcEnvironment
    }

    /**
     * Written only by the private isAuthenticated() and signIn() wrappers from their task
     * callbacks. It starts false and keeps its last value when a call fails before the task
     * completes.
     */
    private var lastAuthenticated: Boolean = false
    override fun lastAuthenticated(): Boolean {
        return lastAuthenticated
    }

    /**
     * Set only by the public isAuthenticated and signIn, and only after authentication succeeded.
     * If building the account then fails, it is overwritten with null. An auth failure leaves it
     * as it was.
     */
    internal var account: PlayGamesAccount? = null
    override fun getCurrentAccount(): PlayGamesAccount? { return account }

    /**
     * Flow: auth check on IO, then an early return with (null, reason) on failure, then the
     * account is built and delivered on Main. The listener is always called exactly once, on the
     * main thread.
     */
    override fun isAuthenticated(listener: (PlayGamesAccount?, String?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val isAuthenticatedResult = isAuthenticated()

            if (!isAuthenticatedResult.first) {
                withContext(Dispatchers.Main) {
                    listener(null, isAuthenticatedResult.second)
                }
                return@launch
            }

            // createPlayGamesAccount suspends this IO coroutine until both the player and the auth
            // code requests have resolved.
            val accountResult = createPlayGamesAccount()

            // The account is stored before the listener runs on the main thread, so
            // getCurrentAccount() inside the listener gives the new account.
            withContext(Dispatchers.Main) {
                account = accountResult.first
                listener(accountResult.first, accountResult.second)
            }
        }
    }

    override fun signIn(listener: (PlayGamesAccount?, String?) -> Unit) {
        // Same flow as isAuthenticated, but the first step is an interactive sign-in through the
        // current activity.
        CoroutineScope(Dispatchers.IO).launch {
            val signInResult = signIn()

            if (!signInResult.first) {
                withContext(Dispatchers.Main) {
                    listener(null, signInResult.second)
                }
                return@launch
            }

            val accountResult = createPlayGamesAccount()
            // Same ordering as isAuthenticated: the account is stored before the listener is
            // called, and a sign-in failure leaves the stored account unchanged.
            withContext(Dispatchers.Main) {
                account = accountResult.first
                listener(accountResult.first, accountResult.second)
            }
        }
    }

    /**
     * Without a listener it calls the fire-and-forget reveal() and reports nothing. With a
     * listener it uses revealImmediate() and maps the task outcome to a ResultAPI success or a
     * reveal-specific failure code. A thrown exception reaches the listener only if one was given.
     */
    override fun achievementsReveal(achievementId: String, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsReveal($achievementId)")

        try {
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsReveal - call reveal()")
                achievementsClient.reveal(achievementId)
            } else {
                // The listener is invoked from the task callback directly, with no dispatcher
                // switch as in the sign-in methods.
                achievementsClient.revealImmediate(achievementId).addOnCompleteListener { task: Task<Void?> ->
                    val logMsg = logTaskStatusCode(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsReveal - successful : $logMsg")
                        listener.invoke(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMsg))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsReveal - failed : $logMsg")
                        listener.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal, logMsg))
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsReveal - exception : ${e.message}")
            listener?.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal, e.message))
        }
    }

    /**
     * Same pattern as achievementsReveal, using unlock() or unlockImmediate() and the unlock
     * failure code.
     */
    override fun achievementsUnlock(achievementId: String, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsUnlock($achievementId)")

        try {
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsUnlock - call reveal()")
                achievementsClient.unlock(achievementId)
            } else {
                achievementsClient.unlockImmediate(achievementId).addOnCompleteListener { task: Task<Void?> ->
                    val logMsg = logTaskStatusCode(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsUnlock - successful : $logMsg")
                        listener.invoke(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMsg))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsUnlock - failed : $logMsg")
                        listener.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock, logMsg))
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsUnlock - exception : ${e.message}")
            listener?.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock, e.message))
        }
    }

    /**
     * value is handed to the client unchanged, with no range check here. The listener branch uses
     * incrementImmediate().
     */
    override fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] achievementsIncrement($incrementalAchievementId, $value)")

        try {
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] achievementsIncrement - call reveal()")
                achievementsClient.increment(incrementalAchievementId, value)
            } else {
                // The task's Boolean result is ignored. Only whether the task succeeded decides
                // between success and the increment failure code.
                achievementsClient.incrementImmediate(incrementalAchievementId, value).addOnCompleteListener { task: Task<Boolean?> ->
                    val logMsg = logTaskStatusCode(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] achievementsIncrement - successful : $logMsg")
                        listener.invoke(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMsg))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] achievementsIncrement - failed : $logMsg")
                        listener.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement, logMsg))
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] achievementsIncrement - exception : ${e.message}")
            listener?.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement, e.message))
        }
    }

    /**
     * Fetches the achievements intent, registers a lifecycle listener keyed to a fresh request
     * code, and then starts the activity. The listener is registered before launch so the result
     * cannot arrive unobserved. Failure to get the intent is reported as RESPONSE_FAIL.
     */
    override fun showAchievements(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showAchievements()")

        try {
            achievementsClient.achievementsIntent.addOnCompleteListener { task: Task<Intent?> ->
                val logMsg = logTaskStatusCode(task)
                if (task.isSuccessful && task.result != null) {
                    LoggerImpl.d("[GooglePlayGames] showAchievements - successful : $logMsg")
                    val intent = task.result!!
                    // The random code identifies this launch in onActivityResult. Results with any
                    // other code are passed on untouched.
                    val generatedRequestCode = generateRequestCode()

                    HiveActivity.registerHiveActivityLifecycleListeners(object : OnActivityLifecycle() {
                        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                            LoggerImpl.d("[GooglePlayGames] showAchievements - onActivityResult : \n" +
                                    "requestCode: $requestCode\n" +
                                    "resultCode: $resultCode\n" +
                                    "intent: $intent")

                            if (requestCode == generatedRequestCode) {
                                // Only the one code checked by isGamesActivityResultErrorCode maps
                                // to INVALID_SESSION with AuthV4GoogleLogout. Every other result
                                // code, including a plain cancel, is reported as success with the
                                // code as text; for example, resultCode 0 gives message "0".
                                if (isGamesActivityResultErrorCode(resultCode)) {
                                    listener?.invoke(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4GoogleLogout))
                                } else {
                                    listener?.invoke(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, resultCode.toString()))
                                }
                            } else {
                                // Results meant for other requests fall through to the base
                                // OnActivityLifecycle handling.
                                super.onActivityResult(activity, requestCode, resultCode, data)
                            }
                        }
                    })

                    // Launched on the current activity, which is the activity whose results the
                    // registered listener receives.
                    activity.startActivityForResultCatching(intent, generatedRequestCode)

                } else {
                    LoggerImpl.w("[GooglePlayGames] showAchievements - failed : $logMsg")
                    listener?.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements, logMsg))
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] showAchievements - exception : ${e.message}")
            listener?.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements, e.message))
        }
    }

    /**
     * Same pattern as the achievement calls. The plain submitScore() reports nothing, while
     * submitScoreImmediate() reports through the listener. The ScoreSubmissionData result is not
     * inspected, only task success.
     */
    override fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore($leaderboardId, $score)")

        try {
            if (listener == null) {
                LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - call reveal()")
                leaderboardsClient.submitScore(leaderboardId, score)
            } else {
                leaderboardsClient.submitScoreImmediate(leaderboardId, score).addOnCompleteListener { task: Task<ScoreSubmissionData> ->
                    val logMsg = logTaskStatusCode(task)
                    if (task.isSuccessful) {
                        LoggerImpl.d("[GooglePlayGames] leaderboardsSubmitScore - successful : $logMsg")
                        listener.invoke(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMsg))
                    } else {
                        LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - failed : $logMsg")
                        listener.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore, logMsg))
                    }
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] leaderboardsSubmitScore - exception : ${e.message}")
            listener?.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore, e.message))
        }
    }

    /**
     * Same flow as showAchievements, using the all-leaderboards intent and the show-leaderboards
     * failure code.
     */
    override fun showLeaderboards(listener: ((ResultAPI) -> Unit)?) {
        LoggerImpl.d("[GooglePlayGames] showLeaderboards()")

        try {
            leaderboardsClient.allLeaderboardsIntent.addOnCompleteListener { task: Task<Intent?> ->
                val logMsg = logTaskStatusCode(task)
                if (task.isSuccessful && task.result != null) {
                    LoggerImpl.d("[GooglePlayGames] showLeaderboards - successful : $logMsg")
                    val intent = task.result!!
                    val generatedRequestCode = generateRequestCode()

                    HiveActivity.registerHiveActivityLifecycleListeners(object : OnActivityLifecycle() {
                        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                            LoggerImpl.d("[GooglePlayGames] showLeaderboards - onActivityResult : \n" +
                                    "requestCode: $requestCode\n" +
                                    "resultCode: $resultCode\n" +
                                    "intent: $intent")

                            if (requestCode == generatedRequestCode) {
                                if (isGamesActivityResultErrorCode(resultCode)) {
                                    listener?.invoke(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4GoogleLogout))
                                } else {
                                    listener?.invoke(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, resultCode.toString()))
                                }
                            } else {
                                super.onActivityResult(activity, requestCode, resultCode, data)
                            }
                        }
                    })

                    activity.startActivityForResultCatching(intent, generatedRequestCode)

                } else {
                    LoggerImpl.w("[GooglePlayGames] showLeaderboards - failed : $logMsg")
                    listener?.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards, logMsg))
                }
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[GooglePlayGames] showLeaderboards - exception : ${e.message}")
            listener?.invoke(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards, e.message))
        }
    }

    /**
     * Looked up on every call. Both playGamesAppId (once) and playGamesServerClientId (each
     * access) read from this section.
     */
    private fun getProviderFromHiveConfig(): JSONObject {
        return ConfigurationImpl.getProviderFromHiveConfig("googleplaygames")
    }

    /**
     * nextInt(65500) returns a value from 0 to 65499, so the result is always in that range. A new
     * SecureRandom is created on each call.
     */
    private fun generateRequestCode() : Int {
        val rand = SecureRandom()
        val i = rand.nextInt(65500)

        return if (i >= 0) {
            i
        } else {
            -i
        }
    }

    /**
     * Turns a task into a readable status name. An ApiException supplies its own status code;
     * otherwise a successful task maps to CommonStatusCodes.SUCCESS and a failed one to -99. The
     * chosen code goes through getStatusCodeString, so a successful task yields "SUCCESS".
     */
    private fun logTaskStatusCode(task: Task<*>): String {
        val statusCode = (task.exception as? ApiException)?.statusCode
            ?: if (task.isSuccessful) CommonStatusCodes.SUCCESS else -99
        return CommonStatusCodes.getStatusCodeString(statusCode)
    }

    /**
     * Whether a result code returned by a Play Games UI activity counts as an error.
     * Every other code is treated as success.
     * @param resultCode activityResult resultCode
     * @return true when resultCode is 10001
     */
    internal fun isGamesActivityResultErrorCode(resultCode: Int): Boolean {
        return resultCode == 10001
    }
}
