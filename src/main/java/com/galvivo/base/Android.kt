package com.galvivo.base

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object Android {
    /** Whether Google Play services can be used; ui tells that the caller has an Activity on screen. */
    fun isGooglePlayServicesAvailable(context: Context, ui: Boolean): Boolean {
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        return status == ConnectionResult.SUCCESS
    }
}
