/*
 * A started service that asks the device view model to fetch this device's record with the
 * session's id, token, version and security URL, then watches the view model's observable and
 * copies the two sync delays from a successful result into the session manager. Both collaborators
 * are resolved lazily from the Koin scope on first use in onStartCommand.
 */
package com.example.controlacceso.services

import android.content.Intent
import androidx.lifecycle.LifecycleService
import com.example.controlacceso.util.ApiCallState
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.viewmodel.DeviceViewModel
import org.koin.android.ext.android.getKoinScope

class DeviceService : LifecycleService() {
    private val deviceViewModel by lazy { getKoinScope().get<DeviceViewModel>() }
    private val sessionManager by lazy { getKoinScope().get<SessionManager>() }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // The result is not returned here; it arrives later through deviceObserver, so the
        // observer below must be attached for the delays to be stored.
        deviceViewModel.getDevice(
            sessionManager.deviceId,
            sessionManager.userToken,
            sessionManager.version,
            sessionManager.makeUrlSecurity())
        // The observer is bound to this service's lifecycle and stops receiving updates once the
        // service is destroyed; the one of an earlier start is replaced.
        deviceViewModel.deviceObserver.observable.removeObservers(this)
        deviceViewModel.deviceObserver.observable.observe(this, {
            if (it.status == ApiCallState.Status.SUCCESS) {
                // Only SUCCESS updates the delays; other statuses keep the previous values, and a
                // SUCCESS with null data would throw on the non-null assertion.
                sessionManager.delayLogs = it.data!!.segundosSicronizacionLog
                sessionManager.delayAccess = it.data!!.segundosSicronizacionAccesos
            }
        })
        return super.onStartCommand(intent, flags, startId)
    }
}
