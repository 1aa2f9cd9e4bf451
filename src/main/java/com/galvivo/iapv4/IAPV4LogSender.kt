package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** Keeps a log of each purchase and restore end until doWork() gets it to the IAP server. */
internal object IAPV4LogSender {
    private val waitingLogs = ArrayList<JSONObject>()

    fun record(api: String, result: ResultAPI, receipts: List<IAPV4.IAPV4Receipt>) {
        val log = JSONObject()
            .put("api", api)
            .put("market", IAPV4Impl.selectedMarket)
            .put("code", result.code.name)
            .put("message", result.message)
            .put("marketPids", JSONArray(receipts.map { it.marketPid }))
        synchronized(waitingLogs) { waitingLogs.add(log) }
    }

    /** Sends the waiting logs; those the server did not take wait for the next call. */
    fun doWork() {
        CoroutineScope(Dispatchers.IO).launch {
            val logs = synchronized(waitingLogs) { ArrayList(waitingLogs).also { waitingLogs.clear() } }
            if (logs.isEmpty()) return@launch
            val response = IAPV4Network.purchase(IAPV4Network.REQUEST_NETWORK_API.REQUEST_LOG, JSONObject().put("logs", JSONArray(logs))).response
            if (!response.isSuccess()) {
                LoggerImpl.w("[HiveIAP] logs not sent(${response.iapV4Result}): ${response.iapV4ResultMsg}")
                synchronized(waitingLogs) { waitingLogs.addAll(0, logs) }
            }
        }
    }
}
