/*
 * Tests of Network.sync against a JDK HttpServer bound to a free loopback port. setUp registers
 * paths that echo the request, compress it with gzip or deflate, answer 404 or 500, or answer
 * after a delay. Each test then checks the Response's result code, status, headers, decoded body
 * and latencies. Observer checks use Network.observer, which tearDown clears together with
 * stopping the server.
 */
package com.prilerex.hivecore

import com.galvivo.startGameActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.DeflaterOutputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * Port 0 lets the system pick a free port; url reads the port actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val url get() = "http://127.0.0.1:${server.address.port}"

    private fun serve(path: String, status: Int, encoding: String? = null, body: (String) -> ByteArray) {
        server.createContext(path) { exchange ->
            val request = "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("X-Game")} " +
                    exchange.requestBody.reader().readText()
            val bytes = body(request)
            encoding?.let { exchange.responseHeaders.add("Content-Encoding", it) }
            exchange.responseHeaders.add("Content-Type", "text/plain")
            // -1 tells HttpServer there is no response body at all; otherwise the exact length is
            // sent.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun compressed(text: String, encoding: String) = ByteArrayOutputStream().also { bytes ->
        (if (encoding == "gzip") GZIPOutputStream(bytes) else DeflaterOutputStream(bytes)).use { it.write(text.toByteArray()) }
    }.toByteArray()

    @Before
    fun setUp() {
        startGameActivity()
        serve("/echo", 200) { it.toByteArray() }
        serve("/gzip", 200, "gzip") { compressed("zipped $it", "gzip") }
        serve("/deflate", 200, "deflate") { compressed("deflated $it", "deflate") }
        serve("/missing", 404) { "no such page".toByteArray() }
        serve("/empty", 500) { ByteArray(0) }
        // The 2-second delay outlasts the 1-second read timeout the timeout test asks for.
        serve("/slow", 200) { Thread.sleep(2_000); "late".toByteArray() }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        Network.observer = null
    }

    @Test
    fun syncSendsTheRequestAndTellsTheObserver() {
        val seen = ArrayList<Response>()
        Network.observer = { seen.add(it) }

        // A POST with the header and a JSON body; the echo shows all three came through.
        val response = Network.sync(Request("$url/echo", Request.MethodType.POST, mapOf("X-Game" to "sample"), body = "{\"a\":1}".toByteArray()))

        assertEquals(Result.Code.Success, response.result.code)
        assertEquals(200, response.httpStatusCode)
        assertEquals("POST sample {\"a\":1}", String(response.content))
        // HttpServer sends header names with only the first letter capitalised, so the key is
        // looked up as "Content-type".
        assertEquals("text/plain", response.header["Content-type"])
        assertTrue(response.networkType in listOf("WIFI", "MOBILE"))
        assertTrue(response.responseLatency >= response.connectLatency)
        // The observer must get exactly one call, with the same Response that sync returned.
        assertEquals(listOf(response), seen)
    }

    @Test
    fun bodiesAreDecodedAndErrorBodiesKept() {
        assertEquals("GET sample ", String(Network.sync(Request("$url/echo", header = mapOf("X-Game" to "sample"))).content))
        // The gzip and deflate bodies must come back decoded, with the prefixes "zipped" and
        // "deflated" showing which path answered.
        assertEquals("zipped GET null ", String(Network.sync(Request("$url/gzip")).content))
        assertEquals("deflated GET null ", String(Network.sync(Request("$url/deflate")).content))

        val missing = Network.sync(Request("$url/missing"))
        assertEquals(Result.Code.Failed, missing.result.code)
        assertEquals(404, missing.httpStatusCode)
        // An error status gives Failed, but the error page's body is still kept.
        assertEquals("no such page", String(missing.content))

        // A 500 with no body must still give Failed with its status.
        val empty = Network.sync(Request("$url/empty"))
        assertEquals(Result.Code.Failed, empty.result.code)
        assertEquals(500, empty.httpStatusCode)
    }

    @Test
    fun failuresGiveTheirResultCodes() {
        val seen = ArrayList<Response>()
        Network.observer = { seen.add(it) }

        val slow = Network.sync(Request("$url/slow", readTimeoutSeconds = 1))
        assertEquals(Result.Code.Timeout, slow.result.code)
        // The timeout hits before any body arrives, so no transport time is recorded.
        assertEquals(0, slow.transportLatency)

        val malformed = Network.sync(Request("no url at all"))
        assertEquals(Result.Code.InvalidParameters, malformed.result.code)

        // Failed calls reach the observer too, each Response carrying the very Request it was made
        // for.
        assertEquals(2, seen.size)
        assertSame(malformed.orginRequest, seen[1].orginRequest)
    }
}
