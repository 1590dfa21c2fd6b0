// Stand-in for androidx.lifecycle.LiveData (lifecycle-livedata-core AAR), written from the app's
// calls: value, postValue, observe(owner, observer) and removeObservers(owner). An observer hears
// each new value while its owner is started, and on starting again the one it missed; it is
// dropped when its owner is destroyed. postValue sets the value on the main looper.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper

abstract class LiveData<T> {

    private var version = 0 // values set so far
    private val listeners = ArrayList<Listener>()

    open var value: T? = null
        protected set(newValue) {
            field = newValue
            version++
            listeners.toList().forEach { it.update() }
        }

    protected open fun postValue(value: T?) {
        // Every post is delivered in turn; the library keeps only the last value posted before the
        // main looper runs.
        Handler(Looper.getMainLooper()).post { this.value = value }
    }

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        val listener = Listener(observer, owner) { lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
        listeners += listener
        lifecycle.addObserver(LifecycleEventObserver { _, _ ->
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) listeners -= listener
            else if (listener in listeners) listener.update()
        })
    }

    fun removeObservers(owner: LifecycleOwner) = listeners.removeAll { it.owner === owner }

    /** An observer that is always on: MediatorLiveData's hold on its sources. */
    internal fun listen(observer: Observer<in T>) = Listener(observer, null) { true }.also { listeners += it }.update()

    internal fun stopListening(observer: Observer<in T>) = listeners.removeAll { it.observer === observer }

    private inner class Listener(val observer: Observer<in T>, val owner: LifecycleOwner?, val active: () -> Boolean) {
        private var seen = 0

        fun update() {
            if (seen == version || !active()) return
            seen = version
            @Suppress("UNCHECKED_CAST")
            observer.onChanged(value as T)
        }
    }
}
