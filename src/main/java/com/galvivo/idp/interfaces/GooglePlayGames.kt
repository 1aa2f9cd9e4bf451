package com.galvivo.idp.interfaces

import com.galvivo.ResultAPI

/** Google Play Games as a game uses it: sign-in, achievements, leaderboards and their screens. */
interface GooglePlayGames {
    val playGamesAppId: String
    val playGamesServerClientId: String

    fun isGpgPcEnvironment(): Boolean
    fun lastAuthenticated(): Boolean
    fun getCurrentAccount(): PlayGamesAccount?

    /** Silent sign-in check; the listener gets the account, or null and the reason. */
    fun isAuthenticated(listener: (PlayGamesAccount?, String?) -> Unit)
    fun signIn(listener: (PlayGamesAccount?, String?) -> Unit)

    fun achievementsReveal(achievementId: String, listener: ((ResultAPI) -> Unit)? = null)
    fun achievementsUnlock(achievementId: String, listener: ((ResultAPI) -> Unit)? = null)
    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: ((ResultAPI) -> Unit)? = null)
    fun showAchievements(listener: ((ResultAPI) -> Unit)? = null)
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: ((ResultAPI) -> Unit)? = null)
    fun showLeaderboards(listener: ((ResultAPI) -> Unit)? = null)

    interface PlayGamesAccount {
        val playerId: String?
        val displayName: String?
        val iconImageUri: String?
        val serverAuthCode: String?
    }
}
