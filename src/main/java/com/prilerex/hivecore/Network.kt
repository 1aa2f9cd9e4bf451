/*
 * Sends one HTTP request synchronously over HttpURLConnection and always turns the outcome into a
 * Response, whether the exchange succeeds or throws. sync starts from a Response marked Failed and
 * configures the connection from the Request, writing the body for every method except GET. It
 * then reads the status, headers and body, unpacking gzip or deflate, and maps caught exceptions
 * to Result codes. The finally block fills in latencies and network type and disconnects. After
 * that, the shared observer, if set, receives the same Response that is returned.
 */
package com.prilerex.hivecore

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import kotlin.math.abs

/**
 * Network module built on [HttpURLConnection].
 *
 * Requests are sent synchronously with [sync]; every finished response is also
 * passed to the registered observer.
 */
internal object Network {

    /**
     * Invoked on the thread that called sync, once per finished call, just before the Response is
     * returned; null means nobody is notified.
     */
    internal var observer: ((Response) -> Unit)? = null

    /**
     *  @see Request  for detailed Request structures
     *  @see Response for detailed Response structures
     */
    fun sync(request: Request): Response {
        // Starting as Failed means any path that never reaches the status check reports failure
        // unless a catch block sets a more specific code.
        val response = Response(
            orginRequest = request,
            result = Result(Result.Code.Failed)
        )

        // Tags every log line of this call so that logs of concurrent requests can be told apart.
        val requestHashCode = request.hashCode()

        val t0 = System.nanoTime()
        Logger.coreLog("Network [${requestHashCode}] Start network sync. $request")

        var conn: HttpURLConnection? = null
        // -1 means the status line was never received; finally then sets t1 to t2, so connect
        // latency equals the whole time and transport latency is 0.
        var t1 = -1L

        try {
            conn = URL(request.url).openConnection() as HttpURLConnection

            if (conn is HttpsURLConnection) {
                // Accepts a host only when the session is valid and the default verifier also
                // accepts it; the wrapper adds logging but no extra acceptance.
                conn.hostnameVerifier = HostnameVerifier { s, sslSession ->
                    Logger.coreLog("Network [${requestHashCode}] ($s) host verifier: ${sslSession.isValid}")
                    sslSession.isValid && HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
                }
            }

            conn.requestMethod = request.method.value
            conn.useCaches = false
            conn.instanceFollowRedirects = true
            // Seconds become milliseconds, e.g. 15 gives 15000; for HttpURLConnection a value of 0
            // means no timeout.
            conn.readTimeout = request.readTimeoutSeconds * 1000
            conn.connectTimeout = request.connectTimeoutSeconds * 1000

            for ((property, value) in request.header.entries) {
                conn.setRequestProperty(property, value)
            }

            // addRequestProperty appends rather than replaces, so a Content-Type already in
            // request.header is sent alongside this one.
            conn.addRequestProperty("Content-Type", request.contentType.value)
            conn.addRequestProperty("Connection", "close")
            conn.addRequestProperty("HiveCore-Agent", "Hive_Core_v21.0.1")

            when (request.method) {
                Request.MethodType.GET -> {
                    conn.doOutput = false
                }
                else -> {
                    // Declares Content-Length as body.size, which must be set before outputStream
                    // is opened; writing a different number of bytes makes the request fail.
                    conn.setFixedLengthStreamingMode(request.body.size)
                    conn.doOutput = true
                    conn.outputStream.use { os ->
                        os.write(request.body)
                        os.flush()
                    }
                }
            }

            // make connection & to receive response after applying all-of connection requests property
            conn.connect()

            response.httpStatusCode = conn.responseCode
            response.result.message = conn.responseMessage

            t1 = System.nanoTime()

            Logger.coreLog("Network [${requestHashCode}] response [HttpStatusCode] : ${response.httpStatusCode} [Message] : ${response.result.message}")

            // Only 200 counts as Success; a 201 or 204 keeps Failed even though its headers and
            // body are still read.
            if (response.httpStatusCode == HttpURLConnection.HTTP_OK) {
                response.result.code = Result.Code.Success
            }

            val sb = StringBuffer()
            // The null key holds the status line, so it is logged but kept out of the map; for
            // repeated headers only the first value is stored.
            conn.headerFields.forEach { (key, value) ->
                key?.let { response.header[it] = value[0] }
                sb.append("\n [$key] = [" + value[0] + "]")
            }

            Logger.coreLog("Network [${requestHashCode}] response [Header Fields] : $sb")
            Logger.coreLog("Network [${requestHashCode}] response [Content Encoding Type] : ${conn.contentEncoding}")

            // HttpURLConnection throws from inputStream for error statuses such as 404 or 500, so
            // the error stream is read instead and the error body is still kept; an error status
            // without a body has no error stream and gives an empty body.
            val inStream = runCatching{
                // contentEncoding may be null, and the nullable equals returns false then, so the
                // raw inputStream is used.
                when {
                    conn.contentEncoding.equals("gzip", true) ->
                        GZIPInputStream(conn.inputStream)

                    conn.contentEncoding.equals("deflate", true) ->
                        InflaterInputStream(conn.inputStream, Inflater(false))

                    else ->
                        conn.inputStream
                }
            }.getOrElse {
                Logger.coreLog("Network [${requestHashCode}] response [ErrorStream] : $it")
                // The error stream is used as it is, without the gzip or deflate wrapper.
                conn.errorStream ?: ByteArrayInputStream(ByteArray(0))
            }

            // Wraps the stream only when it is not already buffered; use closes it after all bytes
            // are read.
            val body = (inStream as? BufferedInputStream ?: BufferedInputStream(inStream)).use { stream ->
                stream.readBytes()
            }

            with(conn.contentType) {
                val string =
                    if (this != null) {
                        // The body is decoded with the platform default charset, and only for this
                        // log line.
                        if (contains("text/plain", true) || contains("text/html", true) || contains("json", true)) {
                            String(body)
                        } else {
                            "Can\'t human-readable content type: ${conn.contentType}"
                        }
                    }
                    else "No Content Type"

                Logger.coreLog("Network [${requestHashCode}] response [Content] : \n$string")
            }

            // Set only after the whole body is read; if anything above throws, content keeps the
            // Response default.
            response.content = body
        }
        catch (e: IllegalArgumentException) {
            val message = "Network [${requestHashCode}] IllegalArgumentException(${request.url}) : $e"
            response.result.code = Result.Code.InvalidParameters
            response.result.message = message
            Logger.coreLog(message, Logger.LogType.Error)
        }
        catch (e: MalformedURLException) {
            val message = "Network [${requestHashCode}] Invalid Url(${request.url}) : $e"
            response.result.code = Result.Code.InvalidParameters
            response.result.message = message
            Logger.coreLog(message, Logger.LogType.Error)
        }
        catch (e: SocketTimeoutException) {
            val message = "Network [${requestHashCode}] SocketTimeoutException(${request.url}) : $e"
            response.result.code = Result.Code.Timeout
            response.result.message = message
            Logger.coreLog(message, Logger.LogType.Error)
        }
        catch (e: Exception) {
            // Unlike the earlier catches, this appends, so a server status message already stored
            // is kept ahead of the error text.
            val message = "Network [${requestHashCode}] Exception(${request.url}) : $e"
            response.result.code = Result.Code.Unknown
            response.result.message += "\n $message"
            Logger.coreLog(message, Logger.LogType.Error)
        }
        catch (e: Throwable) {
            val message = "Network [${requestHashCode}] Throwable(${request.url}) : $e"
            response.result.code = Result.Code.Unknown
            response.result.message += "\n $message"
            Logger.coreLog(message, Logger.LogType.Error)
        }
        finally {
            val t2 = System.nanoTime()

            if (t1 == -1L) t1 = t2

            // With t0 = 0, t1 = 120 ms and t2 = 350 ms, this gives connect 120, transport 230 and
            // response 350.
            response.connectLatency = elapsedMilliTime(t0, t1)
            response.transportLatency = elapsedMilliTime(t1, t2)
            response.responseLatency = elapsedMilliTime(t0, t2)

            response.networkType = Platform.readNetworkType()

            try {
                // Errors from disconnect are swallowed so cleanup cannot replace the result
                // already built.
                conn?.disconnect()
            } catch (e: Exception) {
            }
        }

        Logger.coreLog("Network [${requestHashCode}] network connectLatency: ${response.connectLatency} ms.")
        Logger.coreLog("Network [${requestHashCode}] network transportLatency: ${response.transportLatency} ms.")
        Logger.coreLog("Network [${requestHashCode}] network sync ended. It took ${response.responseLatency} ms.")

        observer?.invoke(response)

        return response;
    }

    /**
     * abs makes the order of arguments irrelevant, and the integer division truncates, so
     * 1,999,999 ns becomes 1 ms.
     */
    private fun elapsedMilliTime(t0: Long, t1: Long = System.nanoTime()): Long = abs(t1 - t0) / 1000000
}
