/*
 * Tests CallUtil's cache-or-fetch flow and ApiCallObserver's switching between sources on
 * Robolectric's main looper. In the Call subclass the network answer is a ready Deferred, the
 * database is the stored field, and processResponse uppercases. result starts build on IO and
 * spins the main looper until a non-LOADING state arrives. The observer test attaches LiveData
 * sources in turn and records which values reach the observable.
 */
package com.example.controlacceso.util

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.example.controlacceso.util.ApiCallState.Status
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallUtilTest {

    /**
     * cache sets useCache. fresh makes shouldFetch false whenever stored data exists, so a null
     * stored value is always fetched.
     */
    private class Call(val cache: Boolean, var stored: String?, val net: Deferred<String>, val fresh: Boolean = false) :
        CallUtil<String, String>() {
        override suspend fun processResponse(response: String) = response.uppercase()
        /**
         * The saved prefix tells a value reloaded from the database apart from the raw processed
         * response.
         */
        override suspend fun saveCallResults(items: String) { stored = "saved $items" }
        override fun shouldFetch(data: String?) = data == null || !fresh
        override suspend fun loadFromDb() = stored
        override suspend fun createCallAsync() = net
        override fun useCache() = cache
    }

    /**
     * ok completes with net at once; down has already failed with an IOException, so awaiting it
     * throws.
     */
    private val ok = CompletableDeferred("net")
    private val down = CompletableDeferred<String>().apply { completeExceptionally(IOException("down")) }

    @After
    fun tearDown() = stopKoin()

    /** Runs the main looper until done: states reach it from other threads. */
    private fun settle(done: () -> Boolean) {
        // The wait gives up after 5 s. idle runs the queued main-looper work, and the short sleep
        // lets IO threads post more work.
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
    }

    /** Builds off the main thread (build waits on Main) and returns the state the call ends in. */
    private fun Call.result(): ApiCallState<String> {
        CoroutineScope(Dispatchers.IO).launch { build() }
        // The call counts as finished once a state is set and it is not LOADING.
        settle { asLiveData().value.let { it != null && it.status != Status.LOADING } }
        return asLiveData().value!!
    }

    @Test
    fun fetchSavesAndGivesTheReloadedDbValueOnlyWithCache() {
        // With cache, net is uppercased to NET, saved as saved NET, and the value reloaded from
        // the database is returned.
        assertEquals(ApiCallState.success("saved NET"), Call(true, null, ok).result())
        val raw = Call(false, null, ok)
        // Without cache the processed NET is returned directly, although it is still saved.
        assertEquals(ApiCallState.success("NET"), raw.result())
        assertEquals("saved NET", raw.stored)
    }

    @Test
    fun failingCallGivesErrorWithTheDbDataOnlyWithCache() {
        val cached = Call(true, "cached", down).result()
        // The failed call gives ERROR with the cached database value attached, because useCache is
        // true.
        assertEquals(Status.ERROR to "cached", cached.status to cached.data)
        assertTrue(cached.error is IOException)
        val uncached = Call(false, "cached", down).result()
        // Without cache the error carries no data, even though the database holds cached.
        assertEquals(Status.ERROR to null, uncached.status to uncached.data)
    }

    @Test
    fun freshDbDataIsGivenWithoutAFetch() {
        // Stored data that is fresh skips the fetch, so down is never awaited and cached comes
        // back as a success.
        assertEquals(ApiCallState.success("cached"), Call(true, "cached", down, fresh = true).result())
    }

    @Test
    fun observerForwardsOnlyTheLatestSource() {
        // A scope on a plain Job, so its children are exactly the builds still running.
        val scope = CoroutineScope(Job())
        val observer = ApiCallObserver<String>()
        val seen = mutableListOf<String?>()
        val started = object : LifecycleOwner {
            // STARTED, so LiveData delivers values to this observer.
            override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.STARTED }
        }
        observer.observable.observe(started) { seen += it.data }
        val a = MutableLiveData<ApiCallState<String>>()
        val b = MutableLiveData<ApiCallState<String>>()
        fun build(source: LiveData<ApiCallState<String>>) {
            observer.build(scope, source)
            // Waits until the scope has no running children, that is until this build has attached
            // its source.
            settle { scope.coroutineContext.job.children.none() }
        }
        build(a)
        a.postValue(ApiCallState.success("a1"))
        build(b)
        a.postValue(ApiCallState.success("a2"))
        b.postValue(ApiCallState.success("b1"))
        shadowOf(Looper.getMainLooper()).idle()
        // Once b is attached, a's later a2 is not forwarded; only a1 and then b1 are seen.
        assertEquals(listOf("a1", "b1"), seen)
        // Two builds that overlap in their switch to IO leave one source attached.
        val c = MutableLiveData<ApiCallState<String>>()
        val d = MutableLiveData<ApiCallState<String>>()
        // c's build is not waited for before d's starts, so the two overlap; only one of c1 and d1
        // may come through.
        observer.build(scope, c)
        build(d)
        c.postValue(ApiCallState.success("c1"))
        d.postValue(ApiCallState.success("d1"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, seen.count { it == "c1" || it == "d1" })
        build(a)
        a.postValue(ApiCallState.success("a3"))
        shadowOf(Looper.getMainLooper()).idle()
        // Attaching a again after the overlap must still forward its new value.
        assertEquals("a3", seen.last())
    }
}
