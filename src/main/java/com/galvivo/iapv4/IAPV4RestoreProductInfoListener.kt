/*
 * Continues a restore after an internal product-info lookup. On success it asks the selected
 * market to restore purchases for the listener. Otherwise it finishes the restore with an
 * empty-product-list failure whose message embeds the lookup result. The product list and balance
 * it receives are not read.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class IAPV4RestoreProductInfoListener(
    private val listener: IAPV4.IAPV4RestoreListener
) : IAPV4.IAPV4ProductInfoListener {

    override fun onIAPV4ProductInfo(
        result: ResultAPI,
        iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?,
        balance: Int
    ) {
        if (result.isSuccess()) {
            LoggerImpl.w("[HiveIAP] restore internal getProductInfo() success. try restore.")
            // The !! throws if no market was selected during initialization.
            IAPV4Impl.markets[IAPV4Impl.selectedMarket]!!.restore(listener)
        } else {
            LoggerImpl.w("[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4EmptyProductList,
                    "[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result"
                ),
                null,
                listener
            )
        }
    }
}
