// Replacement for the IAP server, which can't be had here: a small HTTP server on this machine's
// loopback address (the JDK's com.sun.net.httpserver) that takes JSON POSTs and answers
// {"result": code, "resultMsg": text, ...}, result 0 meaning success.
//   /product      {market, type}             -> the market's products of that type, from products.json
//   /prepurchase  {market, market_pid, type} -> accepts a known market pid of that type, refuses any other
//   /log          {logs: [...]}              -> keeps the logs, which `logs` shows
package iapserver

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress

class IAPServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val products = JSONObject(IAPServer::class.java.getResourceAsStream("products.json")!!.reader().use { it.readText() })
    private val receivedLogs = ArrayList<JSONObject>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    val logs: List<JSONObject>
        get() = synchronized(receivedLogs) { ArrayList(receivedLogs) }

    init {
        handle("/product") { request ->
            val market = request.getString("market")
            val list = products.optJSONArray(market) ?: return@handle result(UNKNOWN_MARKET, "unknown market: $market")
            val type = request.getString("type")
            val found = JSONArray()
            for (i in 0 until list.length()) {
                if (list.getJSONObject(i).getString("type") == type) found.put(list.getJSONObject(i))
            }
            result(SUCCESS, "success").put("products", found)
        }
        handle("/prepurchase") { request ->
            val market = request.getString("market")
            val marketPid = request.getString("market_pid")
            val list = products.optJSONArray(market) ?: return@handle result(UNKNOWN_MARKET, "unknown market: $market")
            val product = (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.getString("marketPid") == marketPid }
            when {
                product == null -> result(UNKNOWN_PRODUCT, "unknown market pid: $marketPid")
                product.getString("type") != request.getString("type") -> result(WRONG_PRODUCT_TYPE, "$marketPid is a product of type ${product.getString("type")}")
                else -> result(SUCCESS, "success")
            }
        }
        handle("/log") { request ->
            val sent = request.getJSONArray("logs")
            synchronized(receivedLogs) {
                for (i in 0 until sent.length()) receivedLogs.add(sent.getJSONObject(i))
            }
            result(SUCCESS, "success")
        }
    }

    fun start(): IAPServer = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    private fun handle(path: String, answer: (JSONObject) -> JSONObject) {
        server.createContext(path) { exchange ->
            val (status, reply) = try {
                200 to answer(JSONObject(exchange.requestBody.reader().use { it.readText() }))
            } catch (e: JSONException) {
                400 to result(BAD_REQUEST, "bad request: ${e.message}")
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun result(code: Int, message: String) = JSONObject().put("result", code).put("resultMsg", message)

    companion object {
        const val SUCCESS = 0
        const val BAD_REQUEST = 1000
        const val UNKNOWN_MARKET = 1001
        const val UNKNOWN_PRODUCT = 1002
        const val WRONG_PRODUCT_TYPE = 1003
    }
}
