package com.prilerex.hivecore

/**
 * What [Network.sync] gave back for [orginRequest]; latencies are in milliseconds.
 */
class Response(
    val orginRequest: Request,
    val result: Result,
    var httpStatusCode: Int = -1,
    val header: MutableMap<String, String> = HashMap(),
    var content: ByteArray = ByteArray(0),
    var connectLatency: Long = 0,
    var transportLatency: Long = 0,
    var responseLatency: Long = 0,
    var networkType: String = ""
)
