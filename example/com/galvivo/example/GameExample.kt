/*
 * Plays a short game session against the SDK under Robolectric. It builds a GameActivity, fakes a
 * device with Play Store, Play services and a Google account, starts an IAPServer on this machine
 * and points the IAP client at it. It then calls marketConnect, getProductInfo, purchase and
 * restore, then Play Games signIn and an achievement unlock, printing each answer, and stops the
 * server. The activity must be set up first, since the SDK reads the activity and context that its
 * onCreate hands over.
 */
package com.galvivo.example

import android.accounts.Account
import android.accounts.AccountManager
import android.content.pm.PackageInfo
import com.galvivo.IAPV4
import com.galvivo.await
import com.galvivo.iapv4.IAPV4Network
import com.galvivo.idp.googleplaygames.IdpGooglePlayGames
import com.prilerex.hivecore.Configuration
import iapserver.IAPServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A game using the SDK, run with Robolectric as the host: `mvn -q test -Dtest=GameExample`.
 * It prints what each call gave back.
 */
@RunWith(RobolectricTestRunner::class)
class GameExample {

    /**
     * Prints the call's name with what await returns for start; start is handed a callback that
     * takes the answer text.
     */
    private fun show(call: String, start: (answer: (String) -> Unit) -> Unit) {
        println("$call -> ${await(start)}")
    }

    @Test
    fun play() {
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()

        // The device: Play Store, Play services and a Google account; the IAP server on this machine.
        for (name in listOf("com.android.vending", "com.google.android.gms")) {
            shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = name })
        }
        shadowOf(AccountManager.get(activity)).addAccount(Account("player@example.com", "com.google"))
        val server = IAPServer().start()
        // Set before any IAP call; without it the address comes from the iapv4 element of
        // hive_config.xml.
        IAPV4Network.serverUrl = server.url

        Configuration.gameLanguage = "ko"
        println("gameLanguage -> ${Configuration.gameLanguage}")

        // Connects only Google Play; IAPV4Impl keeps this list and connects with it again when a
        // later call finds it not initialised.
        show("marketConnect") { answer ->
            IAPV4.marketConnect(arrayListOf(IAPV4.IAPV4Type.GOOGLE_PLAY)) { result, types -> answer("$result $types") }
        }
        show("getProductInfo") { answer ->
            IAPV4.getProductInfo { result, products, _ -> answer("$result $products") }
        }
        show("purchase") { answer ->
            IAPV4.purchase("com.galvivo.sample.gem100", "order-1") { result, receipt -> answer("$result $receipt") }
        }
        show("restore") { answer ->
            IAPV4.restore { result, receipts -> answer("$result $receipts") }
        }

        Configuration.googlePlayGamesServerClientId = "example-server-client-id"
        val playGames = IdpGooglePlayGames(activity)
        show("signIn") { answer -> playGames.signIn { account, error -> answer("$account error: $error") } }
        show("achievementsUnlock") { answer -> playGames.achievementsUnlock("first_win") { answer("$it") } }

        server.stop()
    }
}
