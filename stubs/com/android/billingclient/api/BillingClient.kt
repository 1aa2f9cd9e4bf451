// Stand-in for the Play Billing client (not served here), with only the members that the SDK's
// Google Play market calls. It connects when the Play Store package (com.android.vending) is
// installed. It answers unpaid: a purchase flow ends as canceled and nothing is owned, unless a
// test's own call to setPaidForTest pays the next flow of that product, which is then owned.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject
import java.util.UUID

class BillingClient private constructor(
    private val context: Context,
    private val purchasesUpdatedListener: PurchasesUpdatedListener
) {
    private var connected = false

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun build(): BillingClient = BillingClient(context, listener!!)
    }

    fun startConnection(listener: BillingClientStateListener) {
        connected = try {
            // This stub decides by the Play Store package alone and calls the listener at once, on
            // the caller's thread. The Play Billing library connects to the store's service and
            // answers later.
            context.packageManager.getPackageInfo(PLAY_STORE_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        listener.onBillingSetupFinished(
            if (connected) BillingResult(BillingResponseCode.OK, "")
            else BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Play Store is not installed")
        )
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!connected) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected")
        // The purchase listener is called here, before this method returns, and no store screen is
        // shown. The library shows the store's purchase screen and reports the outcome afterwards.
        val paid = synchronized(store) { paidByTest.remove(params.productId) }
        if (!paid) {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "the purchase was not paid"), null)
        } else {
            val token = UUID.randomUUID().toString()
            val json = JSONObject().put("productId", params.productId).put("purchaseToken", token)
                .put("packageName", activity.packageName).put("purchaseTime", System.currentTimeMillis())
            val purchase = Purchase(listOf(params.productId), token, json.toString())
            synchronized(store) { store.getOrPut(params.productType) { ArrayList() }.add(purchase) }
            purchasesUpdatedListener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK, ""), listOf(purchase))
        }
        return BillingResult(BillingResponseCode.OK, "")
    }

    fun queryPurchasesAsync(productType: String, listener: PurchasesResponseListener) {
        if (!connected) {
            listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), emptyList())
            return
        }
        // This stub answers at once from a store shared within the process, whereas the library
        // asks the Play Store for the owned purchases.
        val owned = synchronized(store) { ArrayList(store[productType] ?: emptyList()) }
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK, ""), owned)
    }

    companion object {
        private const val PLAY_STORE_PACKAGE = "com.android.vending"

        /** The device's owned purchases, by product type. */
        private val store = HashMap<String, MutableList<Purchase>>()
        private val paidByTest = HashSet<String>()

        fun newBuilder(context: Context) = Builder(context)

        /** For tests only: the next purchase flow of this product is paid. */
        fun setPaidForTest(productId: String) {
            synchronized(store) { paidByTest.add(productId) }
        }

        /** For tests only: nothing is owned and no flow is paid. */
        fun resetForTest() {
            synchronized(store) {
                store.clear()
                paidByTest.clear()
            }
        }
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String)

class BillingFlowParams private constructor(val productId: String, val productType: String) {
    class Builder internal constructor() {
        private var productId = ""
        private var productType = BillingClient.ProductType.INAPP

        fun setProductId(productId: String): Builder = apply { this.productId = productId }
        fun setProductType(productType: String): Builder = apply { this.productType = productType }
        fun build() = BillingFlowParams(productId, productType)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class Purchase(val products: List<String>, val purchaseToken: String, val originalJson: String)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
}
