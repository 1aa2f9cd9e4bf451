// Stand-in for Google Play services' tasks (not served here): a Task that is already complete when
// it is handed out, so each listener is called at once, on the caller's thread.
package com.google.android.gms.tasks

class Task<T> private constructor(val result: T?, val exception: Exception?) {

    val isSuccessful: Boolean
        get() = exception == null

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    companion object {
        fun <T> forResult(result: T): Task<T> = Task(result, null)
        fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
