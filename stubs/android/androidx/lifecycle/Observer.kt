// Stand-in for androidx.lifecycle.Observer (lifecycle-livedata-core AAR): a LiveData callback.
package androidx.lifecycle

fun interface Observer<T> {
    fun onChanged(value: T)
}
