package com.galvivo.configuration

import android.util.Xml
import com.prilerex.hivecore.HiveCoreInitializer
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

object ConfigurationImpl {
    private const val HIVE_CONFIG = "hive_config.xml"

    /**
     * The provider's element of the game's assets/hive_config.xml, its attributes as "@name" keys;
     * an empty object when there is no such provider.
     */
    fun getProviderFromHiveConfig(name: String): JSONObject {
        val provider = JSONObject()
        HiveCoreInitializer.initContext.assets.open(HIVE_CONFIG).use { stream ->
            val parser = Xml.newPullParser()
            parser.setInput(stream, "utf-8")
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == name) {
                    for (i in 0 until parser.attributeCount) {
                        provider.put("@" + parser.getAttributeName(i), parser.getAttributeValue(i))
                    }
                    break
                }
            }
        }
        return provider
    }
}
