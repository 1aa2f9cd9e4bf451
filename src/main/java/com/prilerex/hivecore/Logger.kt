/*
 * Sends a message to the Android log under one fixed tag, at debug, warning or error level as
 * LogType picks, debug by default.
 */
package com.prilerex.hivecore

import android.util.Log

object Logger {
    private const val TAG = "HiveCore"

    enum class LogType {
        Debug,
        Warning,
        Error
    }

    fun coreLog(message: String, type: LogType = LogType.Debug) {
        when (type) {
            LogType.Debug -> Log.d(TAG, message)
            LogType.Warning -> Log.w(TAG, message)
            LogType.Error -> Log.e(TAG, message)
        }
    }
}
