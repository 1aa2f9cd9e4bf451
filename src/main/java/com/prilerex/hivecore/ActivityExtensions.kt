package com.prilerex.hivecore

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent

/** Starts the activity for a result; a missing activity is logged instead of thrown. */
fun Activity.startActivityForResultCatching(intent: Intent, requestCode: Int) {
    try {
        startActivityForResult(intent, requestCode)
    } catch (e: ActivityNotFoundException) {
        Logger.coreLog("startActivityForResult($intent, $requestCode) : $e", Logger.LogType.Error)
    }
}
