// Stand-in for androidx.lifecycle.MediatorLiveData (lifecycle-livedata AAR): a MutableLiveData that
// observes other LiveData sources, only while it has active observers itself.
package androidx.lifecycle

open class MediatorLiveData<T> : MutableLiveData<T>() {

    private val sources = LinkedHashMap<LiveData<*>, Source<*>>()

    fun <S> addSource(source: LiveData<S>, onChanged: Observer<in S>) {
        val existing = sources[source]
        if (existing != null) {
            require(existing.onChanged === onChanged) { "This source was already added with a different observer" }
            return
        }
        val added = Source(source, onChanged)
        sources[source] = added
        if (hasActiveObservers()) added.plug()
    }

    fun <S> removeSource(source: LiveData<S>) {
        sources.remove(source)?.unplug()
    }

    override fun onActive() {
        for (source in sources.values.toList()) source.plug()
    }

    override fun onInactive() {
        for (source in sources.values.toList()) source.unplug()
    }

    private class Source<V>(val liveData: LiveData<V>, val onChanged: Observer<in V>) : Observer<V> {
        private var version = -1

        fun plug() = liveData.observeForever(this)
        fun unplug() = liveData.removeObserver(this)

        override fun onChanged(value: V) {
            if (version != liveData.version) {
                version = liveData.version
                onChanged.onChanged(value)
            }
        }
    }
}
