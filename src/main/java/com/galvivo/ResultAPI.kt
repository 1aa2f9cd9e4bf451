package com.galvivo

/**
 * The outcome of an SDK call: errorCode is the kind of outcome (SUCCESS, RESPONSE_FAIL, ...), code
 * the reason in detail.
 */
data class ResultAPI(val errorCode: Int, val code: Code, val message: String? = null) {

    fun isSuccess(): Boolean = errorCode == SUCCESS

    enum class Code {
        Success,

        IAPV4FailMarketConnect,
        IAPV4OneStoreNeedSignIn,
        IAPV4ResponseError,
        IAPV4EmptyProductList,
        IAPV4CancelPayment,
        IAPV4MarketResponseError,

        AuthV4GoogleLogout,
        AuthV4GoogleResponseFailAchievementsReveal,
        AuthV4GoogleResponseFailAchievementsUnlock,
        AuthV4GoogleResponseFailAchievementsIncrement,
        AuthV4GoogleResponseFailShowAchievements,
        AuthV4GoogleResponseFailLeaderboardsSubmitScore,
        AuthV4GoogleResponseFailShowLeaderboards
    }

    companion object {
        const val SUCCESS = 0
        const val INVALID_SESSION = -1
        const val NETWORK = -2
        const val RESPONSE_FAIL = -3
    }
}
