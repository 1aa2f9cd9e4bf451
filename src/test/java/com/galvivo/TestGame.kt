package com.galvivo

import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A game Activity that has joined the SDK, as a game's onCreate does. */
fun startGameActivity(): Activity =
    Robolectric.buildActivity(Activity::class.java).setup().get().also { HiveActivity.onCreate(it) }

/** Starts a call and runs the main looper until the call's callback gives its answer. */
fun <T> await(start: (answer: (T) -> Unit) -> Unit): T {
    val latch = CountDownLatch(1)
    var value: T? = null
    start { value = it; latch.countDown() }
    val deadline = System.currentTimeMillis() + 10_000
    while (!latch.await(10, TimeUnit.MILLISECONDS)) {
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < deadline) { "no answer within 10 s" }
    }
    @Suppress("UNCHECKED_CAST")
    return value as T
}
