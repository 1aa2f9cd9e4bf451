// Stand-in for Google Play services' CommonStatusCodes (not served here): the status codes that the
// SDK and the other stand-ins use, and their names.
package com.google.android.gms.common.api

object CommonStatusCodes {
    const val SUCCESS = 0
    const val SIGN_IN_REQUIRED = 4
    const val DEVELOPER_ERROR = 10

    fun getStatusCodeString(statusCode: Int): String = when (statusCode) {
        SUCCESS -> "SUCCESS"
        SIGN_IN_REQUIRED -> "SIGN_IN_REQUIRED"
        DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        else -> "unknown status code: $statusCode"
    }
}
