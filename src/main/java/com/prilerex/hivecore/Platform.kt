package com.prilerex.hivecore

import android.content.Context
import android.net.ConnectivityManager
import java.util.Locale

object Platform {
    /** The device's language, for example "ko" or "zh". */
    val language: String?
        get() = Locale.getDefault().language.takeIf { it.isNotBlank() }

    /** The type of the active network ("WIFI", "MOBILE", ...), or "NONE" when nothing is connected. */
    @Suppress("DEPRECATION")
    fun readNetworkType(): String {
        val connectivityManager = HiveCoreInitializer.initContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = connectivityManager?.activeNetworkInfo
        return when {
            networkInfo == null || !networkInfo.isConnected -> "NONE"
            networkInfo.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            networkInfo.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            else -> networkInfo.typeName ?: "OTHER"
        }
    }
}
