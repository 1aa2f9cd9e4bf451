// Stand-in for androidx.core's ContextCompat, which no registry here serves: only the member that
// the SDK calls, handing on to the platform's Context.getSystemService(Class).
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun <T> getSystemService(context: Context, serviceClass: Class<T>): T? = context.getSystemService(serviceClass)
}
