package com.prilerex.hivecore

/**
 * One HTTP request for [Network.sync]. Timeouts are in seconds and default to Configuration's.
 */
data class Request(
    val url: String,
    val method: MethodType = MethodType.GET,
    val header: Map<String, String> = emptyMap(),
    val contentType: ContentType = ContentType.JSON,
    val body: ByteArray = ByteArray(0),
    val readTimeoutSeconds: Int = Configuration.readTimeoutSeconds,
    val connectTimeoutSeconds: Int = Configuration.connectTimeoutSeconds
) {
    enum class MethodType(val value: String) {
        GET("GET"),
        POST("POST")
    }

    enum class ContentType(val value: String) {
        JSON("application/json; charset=utf-8")
    }
}
