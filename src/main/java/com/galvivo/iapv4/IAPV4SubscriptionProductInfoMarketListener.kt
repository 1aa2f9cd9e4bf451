/*
 * Turns a market-connect callback into the result of a suspended subscription product-info lookup:
 * the connect result resumes the waiting coroutine.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation

internal class IAPV4SubscriptionProductInfoMarketListener(private val cont: CancellableContinuation<ResultAPI>) : IAPV4.IAPV4MarketInfoListener {

    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
        LoggerImpl.d("[HiveIAP] getSubscriptionProductInfo: internal marketConnect result: $result")
        // Resumes only while the continuation is active, so a callback that arrives after
        // cancellation or a second callback does nothing.
        if (cont.isActive) {
            cont.resume(result) { }
        }
    }

}
