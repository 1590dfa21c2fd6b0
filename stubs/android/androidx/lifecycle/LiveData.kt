// Stand-in for androidx.lifecycle.LiveData (lifecycle-livedata-core AAR): a value holder whose
// observers are called while their LifecycleOwner is at least STARTED (removed when it is
// DESTROYED), each value once; postValue hands the value to the main Looper.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper

abstract class LiveData<T> {

    private val observers = LinkedHashMap<Observer<in T>, ObserverWrapper>()
    private var data: Any? = NOT_SET
    internal var version = START_VERSION
        private set
    private var activeCount = 0
    private var dispatching = false
    private var dispatchInvalidated = false

    private val postLock = Any()
    private var pendingData: Any? = NOT_SET
    private val postRunnable = Runnable {
        val newValue: Any?
        synchronized(postLock) {
            newValue = pendingData
            pendingData = NOT_SET
        }
        @Suppress("UNCHECKED_CAST")
        value = newValue as T?
    }

    /** The current value, or null if none was set. Subclasses set it (MutableLiveData publicly). */
    open var value: T?
        @Suppress("UNCHECKED_CAST")
        get() = if (data === NOT_SET) null else data as T?
        protected set(newValue) {
            version++
            data = newValue
            dispatchValue(null)
        }

    protected open fun postValue(value: T?) {
        val post: Boolean
        synchronized(postLock) {
            post = pendingData === NOT_SET
            pendingData = value
        }
        if (post) Handler(Looper.getMainLooper()).post(postRunnable)
    }

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        val wrapper = LifecycleBoundObserver(owner, observer)
        val existing = observers[observer]
        if (existing != null) {
            require(existing.isAttachedTo(owner)) { "Cannot add the same observer with different lifecycles" }
            return
        }
        observers[observer] = wrapper
        owner.lifecycle.addObserver(wrapper)
    }

    fun observeForever(observer: Observer<in T>) {
        val existing = observers[observer]
        if (existing != null) {
            require(existing !is LifecycleBoundObserver) { "Cannot add the same observer with different lifecycles" }
            return
        }
        val wrapper = AlwaysActiveObserver(observer)
        observers[observer] = wrapper
        wrapper.activeStateChanged(true)
    }

    fun removeObserver(observer: Observer<in T>) {
        val removed = observers.remove(observer) ?: return
        removed.detach()
        removed.activeStateChanged(false)
    }

    fun hasActiveObservers(): Boolean = activeCount > 0

    /** Called when the number of active observers goes from 0 to 1. */
    protected open fun onActive() {}

    /** Called when the number of active observers goes from 1 to 0. */
    protected open fun onInactive() {}

    private fun changeActiveCounter(change: Int) {
        val before = activeCount
        activeCount += change
        if (before == 0 && activeCount > 0) onActive()
        else if (before > 0 && activeCount == 0) onInactive()
    }

    private fun considerNotify(wrapper: ObserverWrapper) {
        if (!wrapper.active) return
        if (!wrapper.shouldBeActive()) {
            wrapper.activeStateChanged(false)
            return
        }
        if (wrapper.lastVersion >= version) return
        wrapper.lastVersion = version
        @Suppress("UNCHECKED_CAST")
        wrapper.observer.onChanged(data as T)
    }

    /** Notifies [initiator] only, or every observer when it is null; re-entrant calls restart the pass. */
    private fun dispatchValue(initiator: ObserverWrapper?) {
        if (dispatching) {
            dispatchInvalidated = true
            return
        }
        dispatching = true
        var only = initiator
        do {
            dispatchInvalidated = false
            if (only != null) {
                considerNotify(only)
                only = null
            } else {
                for (wrapper in observers.values.toList()) {
                    if (observers[wrapper.observer] !== wrapper) continue // removed meanwhile
                    considerNotify(wrapper)
                    if (dispatchInvalidated) break
                }
            }
        } while (dispatchInvalidated)
        dispatching = false
    }

    private abstract inner class ObserverWrapper(val observer: Observer<in T>) {
        var active = false
        var lastVersion = START_VERSION

        abstract fun shouldBeActive(): Boolean
        open fun isAttachedTo(owner: LifecycleOwner) = false
        open fun detach() {}

        fun activeStateChanged(newActive: Boolean) {
            if (newActive == active) return
            active = newActive
            changeActiveCounter(if (active) 1 else -1)
            if (active) dispatchValue(this)
        }
    }

    private inner class LifecycleBoundObserver(val owner: LifecycleOwner, observer: Observer<in T>) :
        ObserverWrapper(observer), LifecycleEventObserver {

        override fun shouldBeActive() = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                removeObserver(observer)
                return
            }
            activeStateChanged(shouldBeActive())
        }

        override fun isAttachedTo(owner: LifecycleOwner) = this.owner === owner
        override fun detach() = owner.lifecycle.removeObserver(this)
    }

    private inner class AlwaysActiveObserver(observer: Observer<in T>) : ObserverWrapper(observer) {
        override fun shouldBeActive() = true
    }

    private companion object {
        const val START_VERSION = -1
        val NOT_SET = Any()
    }
}
