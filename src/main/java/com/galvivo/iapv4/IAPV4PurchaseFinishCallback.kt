/*
 * A finish callback that ignores the receipt list it is given and posts the stored result and
 * single receipt to the purchase listener on the main thread.
 */
package com.galvivo.iapv4

import android.os.Handler
import android.os.Looper
import com.galvivo.IAPV4
import com.galvivo.ResultAPI

internal class IAPV4PurchaseFinishCallback(
    private val listener: IAPV4.IAPV4PurchaseListener?,
    private val result: ResultAPI,
    private val receipt: IAPV4.IAPV4Receipt?
) : (ArrayList<IAPV4.IAPV4Receipt>) -> Unit {
    override fun invoke(receiptList: ArrayList<IAPV4.IAPV4Receipt>) {
        Handler(Looper.getMainLooper()).post {
            listener?.onIAPV4Purchase(result, receipt)
        }
    }
}
