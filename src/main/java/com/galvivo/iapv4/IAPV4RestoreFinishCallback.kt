/*
 * A restore finish callback that posts the stored result, together with the receipt list passed to
 * invoke, to the restore listener on the main thread.
 */
package com.galvivo.iapv4

import android.os.Handler
import android.os.Looper
import com.galvivo.IAPV4
import com.galvivo.ResultAPI

internal class IAPV4RestoreFinishCallback(
    private val listener: IAPV4.IAPV4RestoreListener?,
    private val result: ResultAPI
) : (ArrayList<IAPV4.IAPV4Receipt>) -> Unit {
    override fun invoke(receiptList: ArrayList<IAPV4.IAPV4Receipt>) {
        // A new main-looper Handler is created on each call, so the listener always runs on the
        // main thread whatever thread invokes this.
        Handler(Looper.getMainLooper()).post {
            listener?.onIAPV4Restore(result, receiptList)
        }
    }
}
