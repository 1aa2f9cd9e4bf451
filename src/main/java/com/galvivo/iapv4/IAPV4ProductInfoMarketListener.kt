/*
 * Turns a market-connect callback into the result of a suspended product-info lookup: the connect
 * result resumes the waiting coroutine.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation

internal class IAPV4ProductInfoMarketListener(private val cont: CancellableContinuation<ResultAPI>) : IAPV4.IAPV4MarketInfoListener {

    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
        LoggerImpl.d("[HiveIAP] getProductInfo: internal marketConnect result: $result")
        // Skipped once the continuation is cancelled or already resumed, because resuming it a
        // second time would throw.
        if (cont.isActive) {
            cont.resume(result) { }
        }
    }

}
