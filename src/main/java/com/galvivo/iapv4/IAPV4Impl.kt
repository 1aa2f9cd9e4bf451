/*
 * Routes the game's in-app purchase calls. marketConnect builds a market object for each requested
 * type, keeps them in markets under the type's key, and connects each through one shared inner
 * listener. Product lookups, purchases and restores then run against selectedMarket. Product info
 * comes from the IAP server, not the market, and is held in products or subscriptionProducts,
 * which restore checks to decide whether to fetch first. Server work runs on IO coroutines.
 * Purchase and restore endings come back through onPurchaseFinish and onRestoreFinish, which
 * record a log before answering.
 */
package com.galvivo.iapv4

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object IAPV4Impl {

    /** A store that sells the game's products. */
    interface IAPV4Market {
        /** Answers once: success with the market's type, or a failure. */
        fun connect(listener: IAPV4.IAPV4MarketInfoListener)
        /**
         * Callers pass iapPayload through; the Google market ignores it.
         */
        fun purchase(marketPid: String, iapPayload: String, listener: IAPV4.IAPV4PurchaseListener)
        fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener)
        fun restore(listener: IAPV4.IAPV4RestoreListener)
    }

    /** The markets of the last marketConnect, by IAPV4Type.value. */
    val markets = HashMap<String, IAPV4Market>()
    /**
     * The IAPV4Type.value of the market used by product requests, purchases and restores; it stays
     * empty until a market is selected.
     */
    var selectedMarket = ""
    /**
     * Read by fetchProducts to decide whether to connect first; in this object, only a
     * marketConnect with no creatable market sets it, to false.
     */
    var initialized = false

    /** The market types of the last marketConnect, connected again when a call needs a market. */
    private var marketTypes = arrayListOf(IAPV4.IAPV4Type.GOOGLE_PLAY)
    /** Gathers the answers of the last marketConnect; its marketIds are the connected markets. */
    private var marketListener: IAPV4InnerMarketListener? = null
    /**
     * The last in-app list the IAP server returned; restore fetches first while it is empty.
     */
    private val products = ArrayList<IAPV4.IAPV4Product>()
    private val subscriptionProducts = ArrayList<IAPV4.IAPV4Product>()

    fun marketConnect(types: ArrayList<IAPV4.IAPV4Type>, listener: IAPV4.IAPV4MarketInfoListener) {
        val handler = Handler(Looper.getMainLooper())
        // Copied, so a later change to the caller's list does not change what a later reconnect
        // asks for.
        marketTypes = ArrayList(types)
        // Clearing the held products here means a reconnect forces restore to fetch them again.
        markets.clear()
        products.clear()
        subscriptionProducts.clear()

        // Types with no SDK market are left out. With [GOOGLE_PLAY, LEBI], only GOOGLE_PLAY is
        // created, stored under "google" and connected.
        val created = types.mapNotNull { type -> createMarket(type)?.let { type to it } }
        // When none can be created, marketListener is dropped so that onMarketSelected accepts no
        // market. The failure is posted to the main thread rather than called inline.
        if (created.isEmpty()) {
            LoggerImpl.w("[HiveIAP] marketConnect: no market for $types")
            initialized = false
            marketListener = null
            handler.post {
                listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] no market for $types"), null)
            }
            return
        }
        created.forEach { (type, market) -> markets[type.value] = market }
        val innerListener = IAPV4InnerMarketListener(listener, ArrayList(created.map { it.second }), handler)
        marketListener = innerListener
        // Connects only after marketListener is set, so an answer that arrives at once finds it in
        // place.
        created.forEach { (_, market) -> market.connect(innerListener) }
    }

    /** The SDK's market of that type; a type without one counts as a failed answer. */
    private fun createMarket(type: IAPV4.IAPV4Type): IAPV4Market? = when (type) {
        // Needs HiveActivity.onCreate to have run, since getRecentActivity reads a lateinit field.
        IAPV4.IAPV4Type.GOOGLE_PLAY -> IAPV4GoogleMarket(HiveActivity.getRecentActivity().applicationContext)
        else -> null
    }

    fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        fetchProducts(BILLING_INAPP, listener)
    }

    fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        fetchProducts(BILLING_SUBS, listener)
    }

    /** Connects first when not initialised, then asks the IAP server for the selected market's products. */
    private fun fetchProducts(productType: String, listener: IAPV4.IAPV4ProductInfoListener) {
        CoroutineScope(Dispatchers.IO).launch {
            var result = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success")
            // When not initialised, it connects again with the last types and suspends until the
            // continuation is resumed with the connect result.
            if (!initialized) {
                result = suspendCancellableCoroutine { cont ->
                    marketConnect(marketTypes,
                        if (productType == BILLING_SUBS) IAPV4SubscriptionProductInfoMarketListener(cont)
                        else IAPV4ProductInfoMarketListener(cont))
                }
            }
            var productList: ArrayList<IAPV4.IAPV4Product>? = null
            if (result.isSuccess()) {
                // The request names the selected market and product type, e.g.
                // {"market":"google","type":"inapp"}; the answer must hold a products array.
                val response = IAPV4Network.purchase(
                    IAPV4Network.REQUEST_NETWORK_API.REQUEST_PRODUCT_INFO,
                    JSONObject().put("market", selectedMarket).put("type", productType)
                ).response
                if (response.isSuccess()) {
                    val array = response.json.getJSONArray("products")
                    productList = ArrayList((0 until array.length()).map { i ->
                        val product = array.getJSONObject(i)
                        IAPV4.IAPV4Product(product.getString("marketPid"), product.getString("type"),
                            product.getString("title"), product.getDouble("price"), product.getString("currency"))
                    })
                    // Only a successful answer replaces the held list for its type; a failure
                    // keeps the previous list.
                    val held = if (productType == BILLING_SUBS) subscriptionProducts else products
                    held.clear()
                    held.addAll(productList)
                } else {
                    // This failure, like a failed connect, reaches the listener with a null list.
                    result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError,
                        "[HiveIAP] product info response failed(${response.iapV4Result}): ${response.iapV4ResultMsg}")
                }
            }
            LoggerImpl.i("[HiveIAP] $productType product info: $result, $productList")
            withContext(Dispatchers.Main) {
                // balance is always 0 on this path.
                listener.onIAPV4ProductInfo(result, productList, 0)
            }
        }
    }

    fun purchase(marketPid: String, iapPayload: String, listener: IAPV4.IAPV4PurchaseListener) {
        CoroutineScope(Dispatchers.IO).launch {
            prePurchase(prePurchaseData(marketPid, BILLING_INAPP), marketPid, iapPayload, listener)
        }
    }

    fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener) {
        CoroutineScope(Dispatchers.IO).launch {
            prePurchaseSubscription(prePurchaseData(param.marketPid, BILLING_SUBS), param, listener)
        }
    }

    /**
     * For example {"market":"google","market_pid":"com.galvivo.sample.gem100","type":"inapp"}.
     */
    private fun prePurchaseData(marketPid: String, productType: String) =
        JSONObject().put("market", selectedMarket).put("market_pid", marketPid).put("type", productType)

    /** Fetches the products first when none are held. */
    fun restore(listener: IAPV4.IAPV4RestoreListener) {
        // An empty list is taken to mean no product info yet; the game's listener is wrapped and
        // handed to the fetch instead.
        if (products.isEmpty()) {
            getProductInfo(IAPV4RestoreProductInfoListener(listener))
        } else {
            // Precondition: selectedMarket names a market in markets, or !! throws, for example
            // while it is still empty.
            markets[selectedMarket]!!.restore(listener)
        }
    }

    fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        if (subscriptionProducts.isEmpty()) {
            getSubscriptionProductInfo(IAPV4RestoreSubscriptionProductInfoListener(listener))
        } else {
            // Uses the same market restore as restore does; the Google market's restore covers
            // both in-app and subscription purchases.
            markets[selectedMarket]!!.restore(listener)
        }
    }

    fun onPurchaseFinish(result: ResultAPI, receipt: IAPV4.IAPV4Receipt?, listener: IAPV4.IAPV4PurchaseListener?) {
        // Each purchase end is recorded for IAPV4LogSender before the callback; a null receipt
        // gives an empty list to both.
        IAPV4LogSender.record("purchase", result, listOfNotNull(receipt))
        IAPV4PurchaseFinishCallback(listener, result, receipt).invoke(ArrayList(listOfNotNull(receipt)))
    }

    fun onRestoreFinish(result: ResultAPI, receiptList: ArrayList<IAPV4.IAPV4Receipt>?, listener: IAPV4.IAPV4RestoreListener?) {
        // A null receipt list is logged and passed on as empty.
        IAPV4LogSender.record("restore", result, receiptList ?: emptyList())
        IAPV4RestoreFinishCallback(listener, result).invoke(receiptList ?: ArrayList())
    }

    fun showMarketSelection(listener: IAPV4.IAPV4MarketInfoListener) {
        IAPV4MarketSelectionDialog(HiveActivity.getRecentActivity()) { url -> onMarketSelected(url, listener) }.show()
    }

    /** url is the page's c2s://marketSelectResult?result=... link; a market that is not connected fails. */
    private fun onMarketSelected(url: Uri, listener: IAPV4.IAPV4MarketInfoListener) {
        val type = IAPV4.IAPV4Type.values().firstOrNull { it.value == url.getQueryParameter("result") }
        LoggerImpl.d("[HiveIAP] market selected: $type")
        // Only a type the last inner listener counts as connected is selected. With no
        // marketListener, every choice fails and selectedMarket keeps its old value.
        if (type != null && marketListener?.marketIds?.contains(type) == true) {
            selectedMarket = type.value
            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), arrayListOf(type))
        } else {
            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] $type is not connected"), null)
        }
    }

    /**
     * The product type strings sent to the IAP server, matching IAPV4Product.productType's "inapp"
     * and "subs".
     */
    const val BILLING_INAPP = "inapp"
    const val BILLING_SUBS = "subs"
}
