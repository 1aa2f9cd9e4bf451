// Stand-in for Google Play Games' ScoreSubmissionData (not served here): the player's best score on
// a leaderboard after a submission.
package com.google.android.gms.games.leaderboard

class ScoreSubmissionData(val leaderboardId: String, val playerId: String, val score: Long)
