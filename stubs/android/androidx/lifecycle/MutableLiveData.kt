// Stand-in for androidx.lifecycle.MutableLiveData (lifecycle-livedata-core AAR): LiveData whose
// value and postValue are public.
package androidx.lifecycle

open class MutableLiveData<T> : LiveData<T>() {

    override var value: T?
        get() = super.value
        public set(newValue) {
            super.value = newValue
        }

    public override fun postValue(value: T?) = super.postValue(value)
}
