package com.prilerex.hivecore

import android.content.Context

object HiveCoreInitializer {
    /** The application context; set when the game's Activity calls HiveActivity.onCreate. */
    lateinit var initContext: Context
}
