/*
 * Collects the initialization results of several markets and reports them to the caller once. Each
 * market callback increments a counter and, on success, records one market type. A OneStore
 * sign-in failure is passed on at once. When the counter reaches the size of responseMarketList,
 * the final decision is posted to the handler. With no successes it marks IAPV4Impl uninitialized
 * and reports a connect failure. With one or more successes it marks IAPV4Impl initialized,
 * reports the collected types and starts IAPV4LogSender.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/***
 * 마켓 초기화 결과를 한번에 모아서 콜백
 */
internal class IAPV4InnerMarketListener(
    private val listener: IAPV4.IAPV4MarketInfoListener,
    private val responseMarketList: ArrayList<IAPV4Impl.IAPV4Market>,
    private val handler: Handler
) : IAPV4.IAPV4MarketInfoListener {

    /**
     * Counts every callback, failed or not, so the final step runs once per expected market. For
     * example, with 3 markets where 2 succeed, the count reaches 3 with two entries in marketIds.
     */
    var initializedMarketCount = 0
    var marketIds = arrayListOf<IAPV4.IAPV4Type>()

    /**
     * Synchronized so that concurrent market callbacks cannot interleave the counter increment
     * with the list append and the completion check.
     */
    @Synchronized
    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
        LoggerImpl.i("[HiveIAP] onMarketListener: $result, market: $iapV4TypeList")

        ++initializedMarketCount
        if (result.isSuccess() && iapV4TypeList != null) {
            // Only index 0 of the reported list is kept, so each successful callback adds exactly
            // one type.
            marketIds.add(iapV4TypeList[0])
        }

        // The counter was already incremented above. If this sign-in failure is the last expected
        // callback, the else-if means the aggregate result is not posted for it.
        if (result.errorCode == ResultAPI.RESPONSE_FAIL && result.code == ResultAPI.Code.IAPV4OneStoreNeedSignIn) {
            LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: need Onestore SignIn")
            listener.onIAPV4MarketInfo(
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreNeedSignIn, "[HiveIAP] ResponseMarket need Onestore login"),
                null
            )
        } else if (initializedMarketCount == responseMarketList.size) {
            // The aggregate decision and the listener call run on the handler's thread, not on the
            // thread that delivered the last market result.
            handler.post {

                val filteredIds = ArrayList<IAPV4.IAPV4Type>(marketIds.size)

                when (marketIds.size) {
                    0 -> {
                        IAPV4Impl.initialized = false
                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: market initialize error")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                ResultAPI.NETWORK,
                                ResultAPI.Code.IAPV4FailMarketConnect,
                                "[HiveIAP] ResponseMarket market initialize error"
                            ),
                            null
                        )
                    }
                    1 -> {
                        // selectedMarket is assigned only when exactly one market succeeded. With
                        // several successes its previous value is left unchanged.
                        IAPV4Impl.selectedMarket = marketIds[0].value
                        filteredIds.add(0, marketIds[0])
                        IAPV4Impl.initialized = true
                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success, market: ${IAPV4Impl.selectedMarket}")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"),
                            filteredIds
                        )
                        //로그 전송 시작
                        IAPV4LogSender.doWork()
                    }
                    else -> {
                        filteredIds.addAll(marketIds)
                        IAPV4Impl.initialized = true
                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"),
                            filteredIds
                        )
                        //로그 전송 시작
                        IAPV4LogSender.doWork()
                    }
                }
            }
        }
    }

}
