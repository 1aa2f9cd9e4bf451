package com.galvivo.ui

import com.prilerex.hivecore.HiveContext

object Resource {
    /** The string resource of that name, in the SDK's locale, or null when there is none. */
    fun getString(name: String): String? {
        val context = HiveContext.context
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }
}
