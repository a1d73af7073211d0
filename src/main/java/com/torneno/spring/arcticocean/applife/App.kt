/*
 * Sets the static instance first, so ServerRepository and the ad code can reach the app context.
 * It registers activity tracking in every process, but starts the ads SDK, the referrer fetch and
 * the ANR watcher only in the main process.
 */
package com.torneno.spring.arcticocean.applife

import android.app.Application
import app.anr.AnrWatcher
import app.lifecycle.ActivityLifecycleTracker
import app.lifecycle.isMainProcess
import app.refer.ReferFetch
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        // The ads SDK, the referrer fetch and the ANR watcher run only in the main process.
        if (isMainProcess()) {
            MobileAds.initialize(this)
            // Runs the referrer fetch in a new MainScope.
            MainScope().launch { ReferFetch() }
            // The task runs at once and then 500 ms after each run ends, because the delay is
            // fixed rather than the rate.
            AnrWatcher.scheduler.scheduleWithFixedDelay(AnrWatcher.task, 0L, 500L, TimeUnit.MILLISECONDS)
        }
    }

    companion object {
        lateinit var instance: App
    }
}
