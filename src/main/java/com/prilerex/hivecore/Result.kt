/*
 * Pairs an outcome code with an optional message, and toString shows both.
 */
package com.prilerex.hivecore

class Result(var code: Code, var message: String? = null) {
    enum class Code {
        Success,
        Failed,
        InvalidParameters,
        Timeout,
        Unknown
    }

    override fun toString() = "Result($code, $message)"
}
