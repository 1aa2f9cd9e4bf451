package com.galvivo

import android.app.Activity
import android.content.Intent
import com.galvivo.ui.OnActivityLifecycle
import com.prilerex.hivecore.HiveCoreInitializer

/**
 * The game's Activity joins the SDK here: it hands itself to onCreate and forwards each
 * onActivityResult, which every registered listener then receives.
 */
object HiveActivity {
    private lateinit var recentActivity: Activity
    private val lifecycleListeners = ArrayList<OnActivityLifecycle>()

    fun onCreate(activity: Activity) {
        recentActivity = activity
        HiveCoreInitializer.initContext = activity.applicationContext
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        val listeners = synchronized(lifecycleListeners) { ArrayList(lifecycleListeners) }
        for (listener in listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    fun getRecentActivity(): Activity = recentActivity

    fun registerHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {
        synchronized(lifecycleListeners) { lifecycleListeners.add(listener) }
    }
}
