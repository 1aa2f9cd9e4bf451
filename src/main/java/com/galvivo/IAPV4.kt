package com.galvivo

import com.galvivo.iapv4.IAPV4Impl

/**
 * In-app purchase, as a game calls it. Every listener is called on the main thread.
 */
object IAPV4 {

    /** The markets; value is the market's key in the SDK and on the IAP server. */
    enum class IAPV4Type(val value: String) {
        GOOGLE_PLAY("google"),
        LEBI("lebi")
    }

    fun interface IAPV4MarketInfoListener {
        fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?)
    }

    fun interface IAPV4ProductInfoListener {
        fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4Product>?, balance: Int)
    }

    fun interface IAPV4PurchaseListener {
        fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?)
    }

    fun interface IAPV4RestoreListener {
        fun onIAPV4Restore(result: ResultAPI, iapV4ReceiptList: ArrayList<IAPV4Receipt>?)
    }

    /** A product of the selected market; productType is "inapp" or "subs". */
    data class IAPV4Product(
        val marketPid: String,
        val productType: String,
        val title: String,
        val price: Double,
        val currency: String
    )

    /** A purchase as the market reports it; receipt is the market's own record, for the game's server. */
    data class IAPV4Receipt(
        val type: IAPV4Type,
        val marketPid: String,
        val purchaseToken: String,
        val receipt: String
    )

    data class IAPV4PurchaseParam(
        val marketPid: String,
        val iapPayload: String = ""
    )

    /** Connects each market of types; the listener hears once, with the markets that connected. */
    fun marketConnect(types: ArrayList<IAPV4Type>, listener: IAPV4MarketInfoListener) {
        IAPV4Impl.marketConnect(types, listener)
    }

    fun getProductInfo(listener: IAPV4ProductInfoListener) {
        IAPV4Impl.getProductInfo(listener)
    }

    fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        IAPV4Impl.getSubscriptionProductInfo(listener)
    }

    fun purchase(marketPid: String, iapPayload: String, listener: IAPV4PurchaseListener) {
        IAPV4Impl.purchase(marketPid, iapPayload, listener)
    }

    fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        IAPV4Impl.purchaseSubscription(param, listener)
    }

    fun restore(listener: IAPV4RestoreListener) {
        IAPV4Impl.restore(listener)
    }

    fun restoreSubscription(listener: IAPV4RestoreListener) {
        IAPV4Impl.restoreSubscription(listener)
    }

    /** Shows the market selection page over the game's Activity; the listener hears the chosen market. */
    fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        IAPV4Impl.showMarketSelection(listener)
    }
}
