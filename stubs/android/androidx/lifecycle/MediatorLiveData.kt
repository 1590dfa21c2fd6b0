// Stand-in for androidx.lifecycle.MediatorLiveData (lifecycle-livedata AAR): a MutableLiveData that
// hands each value of an added source to the callback given with it, until the source is removed.
// A source added again with another callback is refused, as by the library.
package androidx.lifecycle

open class MediatorLiveData<T> : MutableLiveData<T>() {

    private val sources = HashMap<LiveData<*>, Observer<*>>()

    fun <S> addSource(source: LiveData<S>, onChanged: Observer<in S>) {
        val existing = sources.putIfAbsent(source, onChanged)
        require(existing == null || existing === onChanged) { "This source was already added with a different observer" }
        // Sources are heard even with no active observer, unlike the library.
        if (existing == null) source.listen(onChanged)
    }

    fun <S> removeSource(source: LiveData<S>) {
        @Suppress("UNCHECKED_CAST")
        (sources.remove(source) as Observer<in S>?)?.let(source::stopListening)
    }
}
