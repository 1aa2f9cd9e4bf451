/*
 * Robolectric tests that drive the IAPV4 purchase API against a local IAPServer and the
 * BillingClient stub. Before each test, setUp starts a game Activity, points IAPV4Network at that
 * test's server, and clears the stub's owned and paid products. The Play Store counts as installed
 * only after installPlayStore, and the billing stub connects only then. Each asynchronous call is
 * wrapped in await, which runs the main looper until the listener answers. The answer comes back
 * as a pair of ResultAPI and payload, so each test reads as straight-line code.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.await
import com.galvivo.startGameActivity
import iapserver.IAPServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IAPV4Test {
    private lateinit var activity: Activity
    /**
     * JUnit makes a new instance for each test, so each test gets its own server; tearDown stops
     * it.
     */
    private val server = IAPServer().start()

    private val gem = "com.galvivo.sample.gem100"
    private val vip = "com.galvivo.sample.vip_monthly"

    @Before
    fun setUp() {
        activity = startGameActivity()
        IAPV4Network.serverUrl = server.url
        // The stub keeps owned and paid products in companion state shared by every client, so
        // without this reset one test's purchases would leak into the next.
        BillingClient.resetForTest()
    }

    @After
    fun tearDown() {
        server.stop()
        // The server this URL pointed to has just stopped, so the setting is cleared with it.
        IAPV4Network.serverUrl = null
    }

    /**
     * The billing stub connects only when this package is installed, so tests call this before
     * connect whenever Google Play must succeed.
     */
    private fun installPlayStore() {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
    }

    /**
     * The vararg types are copied into the ArrayList the API takes; the answer pairs the result
     * with the market types the listener reports.
     */
    private fun connect(vararg types: IAPV4Type) = await<Pair<ResultAPI, ArrayList<IAPV4Type>?>> { answer ->
        IAPV4.marketConnect(arrayListOf(*types)) { result, list -> answer(result to list) }
    }

    /**
     * The listener's third argument is ignored; only the result and the product list are kept.
     */
    private fun products(subscription: Boolean) = await<Pair<ResultAPI, List<IAPV4.IAPV4Product>?>> { answer ->
        val listener = IAPV4.IAPV4ProductInfoListener { result, list, _ -> answer(result to list) }
        if (subscription) IAPV4.getSubscriptionProductInfo(listener) else IAPV4.getProductInfo(listener)
    }

    /**
     * A plain purchase sends the fixed payload "payload". A subscription goes through
     * IAPV4PurchaseParam with only the market pid set.
     */
    private fun purchase(marketPid: String, subscription: Boolean = false) = await<Pair<ResultAPI, IAPV4.IAPV4Receipt?>> { answer ->
        val listener = IAPV4.IAPV4PurchaseListener { result, receipt -> answer(result to receipt) }
        if (subscription) IAPV4.purchaseSubscription(IAPV4.IAPV4PurchaseParam(marketPid), listener)
        else IAPV4.purchase(marketPid, "payload", listener)
    }

    private fun restore(subscription: Boolean) = await<Pair<ResultAPI, List<IAPV4.IAPV4Receipt>?>> { answer ->
        val listener = IAPV4.IAPV4RestoreListener { result, list -> answer(result to list) }
        if (subscription) IAPV4.restoreSubscription(listener) else IAPV4.restore(listener)
    }

    @Test
    fun marketConnectSelectsTheConnectedMarket() {
        // Both markets are asked for, but only Google Play can connect here, so it alone is
        // expected back and becomes the selected market.
        installPlayStore()
        val (result, types) = connect(IAPV4Type.GOOGLE_PLAY, IAPV4Type.LEBI)
        assertTrue(result.toString(), result.isSuccess())
        assertEquals(listOf(IAPV4Type.GOOGLE_PLAY), types)
        assertEquals("google", IAPV4Impl.selectedMarket)
    }

    @Test
    fun marketConnectFailsWithoutAMarket() {
        // With no Play Store installed, neither market connects, and IAPV4Impl must stay
        // uninitialized.
        assertEquals(ResultAPI.Code.IAPV4FailMarketConnect, connect(IAPV4Type.GOOGLE_PLAY).first.code)
        assertEquals(ResultAPI.Code.IAPV4FailMarketConnect, connect(IAPV4Type.LEBI).first.code)
        assertFalse(IAPV4Impl.initialized)
    }

    @Test
    fun innerMarketListenerGathersTheAnswers() {
        val answers = ArrayList<Pair<ResultAPI, ArrayList<IAPV4Type>?>>()
        // The listener is built by hand with two market entries, so its gathering can be checked
        // without a real connection.
        val markets = arrayListOf<IAPV4Impl.IAPV4Market>(IAPV4GoogleMarket(activity), IAPV4GoogleMarket(activity))
        val inner = IAPV4InnerMarketListener({ result, types -> answers.add(result to types) }, markets, Handler(Looper.getMainLooper()))

        // A failure is expected to reach the outer listener at once, since the looper has not run
        // yet.
        inner.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreNeedSignIn), null)
        assertEquals(ResultAPI.Code.IAPV4OneStoreNeedSignIn, answers.single().first.code)

        // Two successes, one per market, are expected to end as a single answer listing both types
        // in arrival order. The looper is idled first so that anything posted to the main-looper
        // Handler has run.
        inner.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success), arrayListOf(IAPV4Type.GOOGLE_PLAY))
        inner.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success), arrayListOf(IAPV4Type.LEBI))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, answers.size)
        assertEquals(listOf(IAPV4Type.GOOGLE_PLAY, IAPV4Type.LEBI), answers[1].second)
        assertTrue(IAPV4Impl.initialized)
    }

    @Test
    fun productInfoConnectsFirstThenReadsTheServer() {
        // connect runs before the Play Store is installed, so it fails; the product call is then
        // expected to connect by itself before reading the server's list.
        connect(IAPV4Type.GOOGLE_PLAY)
        installPlayStore()
        val (result, list) = products(subscription = false)
        assertTrue(result.toString(), result.isSuccess())
        assertEquals(listOf(gem, "com.galvivo.sample.gem550"), list!!.map { it.marketPid })
        // The delta 0.0 demands the exact price the server lists for gem100.
        assertEquals(0.99, list[0].price, 0.0)
    }

    @Test
    fun subscriptionProductInfoListsSubscriptions() {
        connect(IAPV4Type.GOOGLE_PLAY)
        installPlayStore()
        val (result, list) = products(subscription = true)
        assertTrue(result.toString(), result.isSuccess())
        assertEquals(listOf(vip), list!!.map { it.marketPid })
    }

    @Test
    fun purchaseIsPaidOnlyWhenTheStoreTakesThePayment() {
        installPlayStore()
        connect(IAPV4Type.GOOGLE_PLAY)
        // Nothing is paid yet, so the stub cancels the flow and the SDK must report a canceled
        // payment.
        assertEquals(ResultAPI.Code.IAPV4CancelPayment, purchase(gem).first.code)

        // Only the next flow of gem is paid, and the flag is used up by that flow.
        BillingClient.setPaidForTest(gem)
        val (result, receipt) = purchase(gem)
        assertTrue(result.toString(), result.isSuccess())
        assertEquals(gem, receipt!!.marketPid)
        assertEquals(IAPV4Type.GOOGLE_PLAY, receipt.type)
    }

    @Test
    fun prePurchaseRefusalEndsInResponseError() {
        installPlayStore()
        connect(IAPV4Type.GOOGLE_PLAY)
        // vip is paid in the stub, yet asking for it through the non-subscription purchase must be
        // refused. The server's WRONG_PRODUCT_TYPE code is expected in parentheses in the message,
        // with no receipt.
        BillingClient.setPaidForTest(vip)
        val (result, receipt) = purchase(vip)
        assertEquals(ResultAPI.Code.IAPV4ResponseError, result.code)
        assertTrue(result.message, result.message!!.contains("(${IAPServer.WRONG_PRODUCT_TYPE})"))
        assertNull(receipt)
    }

    @Test
    fun subscriptionPurchaseIsPaid() {
        installPlayStore()
        connect(IAPV4Type.GOOGLE_PLAY)
        BillingClient.setPaidForTest(vip)
        val (result, receipt) = purchase(vip, subscription = true)
        assertTrue(result.toString(), result.isSuccess())
        assertEquals(vip, receipt!!.marketPid)
    }

    @Test
    fun restoreFetchesProductsFirstAndGivesTheOwnedPurchases() {
        installPlayStore()
        connect(IAPV4Type.GOOGLE_PLAY)
        BillingClient.setPaidForTest(gem)
        // The paid purchase puts gem in the stub's owned INAPP list, which restore then reads.
        purchase(gem)

        val (result, receipts) = restore(subscription = false)
        assertTrue(result.toString(), result.isSuccess())
        assertEquals(listOf(gem), receipts!!.map { it.marketPid })
    }

    @Test
    fun restoreSubscriptionGivesTheOwnedSubscription() {
        installPlayStore()
        connect(IAPV4Type.GOOGLE_PLAY)
        BillingClient.setPaidForTest(vip)
        purchase(vip, subscription = true)

        val (result, receipts) = restore(subscription = true)
        assertTrue(result.toString(), result.isSuccess())
        assertEquals(listOf(vip), receipts!!.map { it.marketPid })
    }

    @Test
    fun restoreWithTheProductFetchFailingReportsAnEmptyProductList() {
        // Without the Play Store, the product fetch that restore starts with fails, and both
        // restore kinds must report an empty product list.
        connect(IAPV4Type.GOOGLE_PLAY)
        assertEquals(ResultAPI.Code.IAPV4EmptyProductList, restore(subscription = false).first.code)
        assertEquals(ResultAPI.Code.IAPV4EmptyProductList, restore(subscription = true).first.code)
    }

    @Test
    fun waitingLogsReachTheServerAfterAMarketConnect() {
        installPlayStore()
        connect(IAPV4Type.GOOGLE_PLAY)
        // A purchase of a product the server does not know fails and should leave a log entry
        // naming it.
        purchase("unknown.product.for.logs")

        // Logs are expected to reach the server only after a later market connect, and not through
        // a listener. So the test polls server.logs for up to 10 seconds instead of using await.
        connect(IAPV4Type.GOOGLE_PLAY)
        val deadline = System.currentTimeMillis() + 10_000
        fun logged() = server.logs.firstOrNull { it.optString("message").contains("unknown.product.for.logs") }
        while (logged() == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals("purchase", logged()!!.getString("api"))
        assertEquals("IAPV4ResponseError", logged()!!.getString("code"))
    }

    /**
     * Depth-first search of a view tree that returns the first WebView found, or null.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

    /**
     * Opens the market selection and checks that its dialog holds a WebView whose page was loaded
     * as utf-8 data with the heading and a Google Play link. It then feeds the page's c2s result
     * URL to the WebViewClient, which must consume it (return true) and close the dialog. The
     * awaited answer is the selection listener's result.
     */
    private fun chooseMarket(choice: String): Pair<ResultAPI, ArrayList<IAPV4Type>?> = await { answer ->
        IAPV4.showMarketSelection { result, types -> answer(result to types) }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val webView = findWebView(dialog.window!!.decorView)!!
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("utf-8", page.encoding)
        assertTrue(page.data.contains("Where would you like to buy?") && page.data.contains(">Google Play</a>"))
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "c2s://marketSelectResult?result=$choice"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun marketSelectionReportsTheChosenMarket() {
        installPlayStore()
        connect(IAPV4Type.GOOGLE_PLAY)
        val (result, types) = chooseMarket("google")
        assertTrue(result.toString(), result.isSuccess())
        assertEquals(listOf(IAPV4Type.GOOGLE_PLAY), types)
        assertEquals("google", IAPV4Impl.selectedMarket)
    }

    @Test
    fun marketSelectionOfAMarketNotConnectedFails() {
        installPlayStore()
        connect(IAPV4Type.GOOGLE_PLAY)
        // Lebi never connected, so choosing it fails and the earlier Google selection is kept.
        assertEquals(ResultAPI.Code.IAPV4FailMarketConnect, chooseMarket("lebi").first.code)
        assertEquals("google", IAPV4Impl.selectedMarket)
    }
}
