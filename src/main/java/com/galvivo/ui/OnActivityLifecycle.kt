package com.galvivo.ui

import android.app.Activity
import android.content.Intent

/** A listener of the game Activity's events that HiveActivity hands on. */
abstract class OnActivityLifecycle {
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}
