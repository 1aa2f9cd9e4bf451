package com.prilerex.hivecore

import java.io.File
import java.util.Properties

/**
 * Key/value settings kept in a file of the app's files folder. The file is read once, when its
 * instance is made; write() stores the current pairs back.
 */
class PropertyManager internal constructor(private val fileName: String) {

    private val properties = Properties()

    init {
        val file = file()
        if (file.exists()) {
            file.inputStream().use { properties.load(it) }
        }
    }

    @Synchronized
    fun get(key: String): String? = properties.getProperty(key)

    @Synchronized
    fun get(key: String, default: String): String = properties.getProperty(key, default)

    @Synchronized
    fun set(key: String, value: String) {
        properties.setProperty(key, value)
    }

    @Synchronized
    fun remove(key: String) {
        properties.remove(key)
    }

    @Synchronized
    fun write() {
        file().outputStream().use { properties.store(it, null) }
    }

    private fun file() = File(HiveCoreInitializer.initContext.filesDir, fileName)

    companion object {
        private val instances = HashMap<String, PropertyManager>()

        @Synchronized
        fun getInstance(fileName: String): PropertyManager =
            instances.getOrPut(fileName) { PropertyManager(fileName) }
    }
}
