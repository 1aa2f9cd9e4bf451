package com.prilerex.hivecore

object Product {
    /** The game's package name. */
    val appIdentifier: String?
        get() = HiveCoreInitializer.initContext.packageName
}
