// Stand-in for Google Play Games (not served here), with only the members the SDK calls. A player
// is signed in only while the device has a Google account (AccountManager, type "com.google"); the
// player comes from that account. Achievements and leaderboard scores are kept in memory, and every
// call but the fire-and-forget ones is refused with SIGN_IN_REQUIRED when nobody is signed in.
package com.google.android.gms.games

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.leaderboard.ScoreSubmissionData
import com.google.android.gms.tasks.Task
import java.util.UUID

object PlayGames {
    private const val GOOGLE_ACCOUNT_TYPE = "com.google"

    /**
     * Progress is held only in this process and lost when it ends, whereas Play Games keeps it for
     * the player on Google's servers.
     */
    private val revealedAchievements = HashSet<String>()
    private val unlockedAchievements = HashSet<String>()
    private val achievementSteps = HashMap<String, Int>()
    private val bestScores = HashMap<String, Long>()

    fun getGamesSignInClient(activity: Activity) = GamesSignInClient(activity)
    fun getPlayersClient(activity: Activity) = PlayersClient(activity)
    fun getAchievementsClient(activity: Activity) = AchievementsClient(activity)
    fun getLeaderboardsClient(activity: Activity) = LeaderboardsClient(activity)

    internal fun currentPlayer(context: Context): Player? =
        AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE).firstOrNull()?.let {
            // Display name is the account name before '@' and the icon is always null, whereas
            // Play Games takes both from the player's Games profile.
            Player(UUID.nameUUIDFromBytes(it.name.toByteArray()).toString(), it.name.substringBefore('@'), null)
        }

    /** Runs block for the signed-in player, or fails with SIGN_IN_REQUIRED. */
    internal fun <T> signedIn(context: Context, block: (playerId: String) -> T): Task<T> {
        val player = currentPlayer(context) ?: return Task.forException(ApiException(CommonStatusCodes.SIGN_IN_REQUIRED))
        return Task.forResult(synchronized(this) { block(player.playerId) })
    }

    internal fun reveal(playerId: String, achievementId: String) {
        revealedAchievements.add("$playerId/$achievementId")
    }

    internal fun unlock(playerId: String, achievementId: String) {
        reveal(playerId, achievementId)
        unlockedAchievements.add("$playerId/$achievementId")
    }

    /** The stand-in knows no achievement's total steps: it counts them and tells whether it is unlocked. */
    internal fun increment(playerId: String, achievementId: String, steps: Int): Boolean {
        val key = "$playerId/$achievementId"
        achievementSteps[key] = (achievementSteps[key] ?: 0) + steps
        return key in unlockedAchievements
    }

    internal fun submitScore(playerId: String, leaderboardId: String, score: Long): ScoreSubmissionData {
        val key = "$playerId/$leaderboardId"
        bestScores[key] = maxOf(bestScores[key] ?: Long.MIN_VALUE, score)
        return ScoreSubmissionData(leaderboardId, playerId, bestScores.getValue(key))
    }
}

class AuthenticationResult(val isAuthenticated: Boolean)

class Player(val playerId: String, val displayName: String, val iconImageUri: Uri?)

class GamesSignInClient internal constructor(private val activity: Activity) {
    fun isAuthenticated(): Task<AuthenticationResult> =
        Task.forResult(AuthenticationResult(PlayGames.currentPlayer(activity) != null))

    /**
     * Shows no sign-in prompt, unlike Play Games' signIn; it only reports whether a Google account
     * is present.
     */
    fun signIn(): Task<AuthenticationResult> = isAuthenticated()

    /** A fresh code for the signed-in player, when a server client id is given. */
    fun requestServerSideAccess(serverClientId: String, forceRefresh: Boolean): Task<String?> =
        if (serverClientId.isBlank()) {
            Task.forException(ApiException(CommonStatusCodes.DEVELOPER_ERROR))
        } else {
            // Returns a random UUID rather than an OAuth authorization code that a server could
            // exchange.
            PlayGames.signedIn(activity) { UUID.randomUUID().toString() }
        }
}

class PlayersClient internal constructor(private val activity: Activity) {
    val currentPlayer: Task<Player?>
        get() = PlayGames.signedIn(activity) { PlayGames.currentPlayer(activity) }
}

class AchievementsClient internal constructor(private val activity: Activity) {
    val achievementsIntent: Task<Intent?>
        get() = PlayGames.signedIn(activity) { Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS") }

    fun reveal(achievementId: String) {
        revealImmediate(achievementId)
    }

    fun revealImmediate(achievementId: String): Task<Void?> =
        PlayGames.signedIn(activity) { PlayGames.reveal(it, achievementId); null }

    fun unlock(achievementId: String) {
        unlockImmediate(achievementId)
    }

    fun unlockImmediate(achievementId: String): Task<Void?> =
        PlayGames.signedIn(activity) { PlayGames.unlock(it, achievementId); null }

    fun increment(achievementId: String, numSteps: Int) {
        incrementImmediate(achievementId, numSteps)
    }

    fun incrementImmediate(achievementId: String, numSteps: Int): Task<Boolean?> =
        PlayGames.signedIn(activity) { PlayGames.increment(it, achievementId, numSteps) }
}

class LeaderboardsClient internal constructor(private val activity: Activity) {
    val allLeaderboardsIntent: Task<Intent?>
        get() = PlayGames.signedIn(activity) { Intent("com.google.android.gms.games.VIEW_LEADERBOARDS") }

    fun submitScore(leaderboardId: String, score: Long) {
        submitScoreImmediate(leaderboardId, score)
    }

    fun submitScoreImmediate(leaderboardId: String, score: Long): Task<ScoreSubmissionData> =
        PlayGames.signedIn(activity) { PlayGames.submitScore(it, leaderboardId, score) }
}
