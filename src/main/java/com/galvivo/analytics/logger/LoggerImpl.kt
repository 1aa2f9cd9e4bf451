/*
 * Writes debug, info and warning messages to Android's Log under the single tag Hive.
 */
package com.galvivo.analytics.logger

import android.util.Log

object LoggerImpl {
    private const val TAG = "Hive"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }
}
