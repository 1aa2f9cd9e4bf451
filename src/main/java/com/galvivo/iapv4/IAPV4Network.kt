package com.galvivo.iapv4

import com.galvivo.configuration.ConfigurationImpl
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Talks to the IAP server: JSON over HTTP POST through hivecore's Network.sync. The server answers
 * {"result": code, "resultMsg": text, ...}; result 0 is success.
 */
internal object IAPV4Network {

    enum class REQUEST_NETWORK_API(val path: String) {
        REQUEST_PRODUCT_INFO("product"),
        REQUEST_PRE_PURCHASE("prepurchase"),
        REQUEST_LOG("log")
    }

    class IAPV4Response(val iapV4Result: Int, val iapV4ResultMsg: String, val json: JSONObject) {
        fun isSuccess(): Boolean = iapV4Result == 0
    }

    class IAPV4Request(val response: IAPV4Response)

    /** The IAP server's address: this setting, else the game's hive config (iapv4 serverUrl). */
    var serverUrl: String? = null
        get() = field ?: ConfigurationImpl.getProviderFromHiveConfig("iapv4").optString("@serverUrl")

    /** A result code for an answer that is not the server's (no connection, no JSON). */
    const val RESULT_NO_SERVER_ANSWER = -1

    suspend fun purchase(api: REQUEST_NETWORK_API, body: JSONObject): IAPV4Request = withContext(Dispatchers.IO) {
        val response = Network.sync(
            Request(url = "$serverUrl/${api.path}", method = Request.MethodType.POST, body = body.toString().toByteArray())
        )
        val json = try {
            JSONObject(String(response.content))
        } catch (e: JSONException) {
            null
        }
        val iapV4Response = if (json != null && json.has("result")) {
            IAPV4Response(json.getInt("result"), json.optString("resultMsg"), json)
        } else {
            val status = if (response.result.code == Result.Code.Success) "no result" else response.result.code.name
            IAPV4Response(RESULT_NO_SERVER_ANSWER, "$status (${response.httpStatusCode}): ${response.result.message}", JSONObject())
        }
        IAPV4Request(iapV4Response)
    }
}
