package com.example.controlacceso.presenter.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Tells a subclass when its screen comes to the foreground and when it goes to the background.
 */
abstract class LifecycleActivity : AppCompatActivity() {

    /**
     * Runs on every onStart, including each return from another screen, not just the first.
     */
    abstract fun onForeground()

    abstract fun onBackground()

    /**
     * Called after super, so the activity is already started when the subclass reacts; onStop does
     * the same.
     */
    override fun onStart() {
        super.onStart()
        onForeground()
    }

    override fun onStop() {
        super.onStop()
        onBackground()
    }
}
