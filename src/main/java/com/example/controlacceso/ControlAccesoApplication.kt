/*
 * Starts Koin when the application process is created, with the application context available to
 * definitions. It loads the core and remote definitions together with the repository, use-case and
 * view-model modules.
 */
package com.example.controlacceso

import android.app.Application
import com.example.controlacceso.dependency_injection.CoreModule
import com.example.controlacceso.dependency_injection.RemoteModule
import com.example.controlacceso.dependency_injection.casesModule
import com.example.controlacceso.dependency_injection.repoModule
import com.example.controlacceso.dependency_injection.vmModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

class ControlAccesoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity is created, so every later inject call
        // finds Koin already started.
        startKoin {
            androidContext(this@ControlAccesoApplication)
            modules(
                module {
                    // CoreModule and RemoteModule are both handed this one inline module to add
                    // their definitions to; they are not separate modules.
                    CoreModule(this)
                    RemoteModule(this)
                },
                repoModule,
                casesModule,
                vmModule,
            )
        }
    }
}
