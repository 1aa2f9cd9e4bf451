/*
 * Runs the server-side pre-purchase check for a subscription, suspending until the network call
 * returns. On success it passes the whole purchase param to the selected market's
 * purchaseSubscription. On failure it finishes the purchase with a response error and no receipt.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import org.json.JSONObject

/**
 * 결제 전 검증 (Subscription)
 */
internal suspend fun prePurchaseSubscription(
    jsonPrePurchaseData: JSONObject,
    param: IAPV4.IAPV4PurchaseParam,
    listener: IAPV4.IAPV4PurchaseListener
) {
    val purchaseValidationRequest = IAPV4Network.purchase(IAPV4Network.REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE, jsonPrePurchaseData)
    if (purchaseValidationRequest.response.isSuccess()) {
        // The !! requires that selectedMarket is already registered in markets.
        IAPV4Impl.markets[IAPV4Impl.selectedMarket]!!.purchaseSubscription(param, listener)
    } else {
        val msg =
            "[HiveIAP] PurchaseSubscription pre-purchase response failed(${purchaseValidationRequest.response.iapV4Result}): ${purchaseValidationRequest.response.iapV4ResultMsg}"
        LoggerImpl.w(msg)
        IAPV4Impl.onPurchaseFinish(
            ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError, msg),
            null,
            listener
        )
    }
}
