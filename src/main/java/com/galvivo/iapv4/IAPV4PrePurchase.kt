/*
 * Runs the server-side pre-purchase check for a non-subscription product, suspending until the
 * network call returns. Only if the check succeeds does it hand the purchase to the selected
 * market. Otherwise it reports a response error with no receipt through
 * IAPV4Impl.onPurchaseFinish.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import org.json.JSONObject

/**
 * 결제 전 검증 (Subscription 아닌 경우)
 */
internal suspend fun prePurchase(
    jsonPrePurchaseData: JSONObject,
    marketPid: String,
    iapPayload: String,
    listener: IAPV4.IAPV4PurchaseListener
) {
    val purchaseRequest =
        IAPV4Network.purchase(IAPV4Network.REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE, jsonPrePurchaseData)
    if (purchaseRequest.response.isSuccess()) {
        // The !! throws if selectedMarket has no entry in markets, so market initialization must
        // have chosen a market before this runs.
        IAPV4Impl.markets[IAPV4Impl.selectedMarket]!!.purchase(
            marketPid,
            iapPayload,
            listener
        )
    } else {
        val msg =
            "[HiveIAP] Purchase pre-purchase response failed(${purchaseRequest.response.iapV4Result}): ${purchaseRequest.response.iapV4ResultMsg}"
        LoggerImpl.w(msg)
        IAPV4Impl.onPurchaseFinish(
            ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError, msg),
            null,
            listener
        )
    }
}
