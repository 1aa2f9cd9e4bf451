/*
 * Wraps the Play Billing client as one IAPV4Market. connect starts the billing connection and
 * answers once. A purchase launches the billing flow on the main thread and ends in
 * onPurchasesUpdated. restore queries in-app and then subscription purchases in turn. Purchase and
 * restore endings go through IAPV4Impl.onPurchaseFinish and onRestoreFinish rather than straight
 * to the game's listener.
 */
package com.galvivo.iapv4

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/** The Google Play market, over the Play Billing client. */
internal class IAPV4GoogleMarket(context: Context) : IAPV4Impl.IAPV4Market, PurchasesUpdatedListener {

    /**
     * Built with this object as its PurchasesUpdatedListener, so purchase results from the client
     * arrive in onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(context).setListener(this).build()
    /**
     * The listener of the purchase in progress: set on the main thread when the flow launches, and
     * cleared when its result arrives.
     */
    private var purchaseListener: IAPV4.IAPV4PurchaseListener? = null

    override fun connect(listener: IAPV4.IAPV4MarketInfoListener) {
        billingClient.startConnection { billingResult ->
            LoggerImpl.d("[HiveIAP] Google Play connect: ${billingResult.responseCode} ${billingResult.debugMessage}")
            // Only OK counts as connected; any other code is reported as a NETWORK failure
            // carrying the client's debug message, with no market list.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), arrayListOf(IAPV4.IAPV4Type.GOOGLE_PLAY))
            } else {
                listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, billingResult.debugMessage), null)
            }
        }
    }

    override fun purchase(marketPid: String, iapPayload: String, listener: IAPV4.IAPV4PurchaseListener) {
        launchBillingFlow(marketPid, BillingClient.ProductType.INAPP, listener)
    }

    override fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener) {
        launchBillingFlow(param.marketPid, BillingClient.ProductType.SUBS, listener)
    }

    /** The flow runs on the main thread over the game's Activity; onPurchasesUpdated ends it. */
    private fun launchBillingFlow(marketPid: String, productType: String, listener: IAPV4.IAPV4PurchaseListener) {
        // Posted to the main looper so the flow starts on the main thread, whatever thread
        // purchase was called on.
        Handler(Looper.getMainLooper()).post {
            purchaseListener = listener
            val params = BillingFlowParams.newBuilder().setProductId(marketPid).setProductType(productType).build()
            val billingResult = billingClient.launchBillingFlow(HiveActivity.getRecentActivity(), params)
            // A launch that does not return OK is ended at once through onPurchasesUpdated with no
            // purchases, so the listener still hears the failure.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                onPurchasesUpdated(billingResult, null)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // An update with no pending listener is ignored; clearing the listener before answering
        // keeps a later update from answering the same listener again.
        val listener = purchaseListener ?: return
        purchaseListener = null
        // Only the first purchase is reported. Success needs both an OK code and a purchase, so OK
        // with an empty or null list becomes a market response error.
        val purchase = purchases?.firstOrNull()
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), receipt(purchase), listener)
        } else {
            // USER_CANCELED maps to IAPV4CancelPayment and every other failing code to
            // IAPV4MarketResponseError, both under RESPONSE_FAIL.
            val code = if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                ResultAPI.Code.IAPV4CancelPayment
            } else {
                ResultAPI.Code.IAPV4MarketResponseError
            }
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, code, "[HiveIAP] Google Play purchase: ${billingResult.debugMessage}"), null, listener)
        }
    }

    /** The owned purchases, in-app products and subscriptions. */
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        // Starts the chain with both product types, in that order, and an empty list that each
        // step adds to.
        restore(listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS), ArrayList(), listener)
    }

    /**
     * Recursive over productTypes: each call queries the head type, appends its receipts and
     * recurses on the rest, and the empty list ends it with success. For example, [INAPP, SUBS]
     * queries INAPP, then SUBS, then reports both sets together.
     */
    private fun restore(productTypes: List<String>, receipts: ArrayList<IAPV4.IAPV4Receipt>, listener: IAPV4.IAPV4RestoreListener) {
        if (productTypes.isEmpty()) {
            IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), receipts, listener)
            return
        }
        billingClient.queryPurchasesAsync(productTypes[0]) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchases.mapTo(receipts) { receipt(it) }
                restore(productTypes.drop(1), receipts, listener)
            } else {
                // A failing query stops the chain and reports null, dropping the receipts already
                // gathered for earlier types.
                IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4MarketResponseError,
                    "[HiveIAP] Google Play restore: ${billingResult.debugMessage}"), null, listener)
            }
        }
    }

    /**
     * Uses the purchase's first product id as marketPid and its original JSON as the receipt text.
     */
    private fun receipt(purchase: Purchase) =
        IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.GOOGLE_PLAY, purchase.products.first(), purchase.purchaseToken, purchase.originalJson)
}
