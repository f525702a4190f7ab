package cn.gartemex.player

import Tasks.DispatchRunnable
import android.app.Application
import app.playback.AdSdkInitializer

class AppApplication : Application() {
    val adSdkInitializer = AdSdkInitializer()

    override fun onCreate() {
        super.onCreate()
        instance = this
        adSdkInitializer.initAds(this)
        // The integrity check runs off the main thread; its result comes back on the main thread.
        Thread(DispatchRunnable(this, 13)).start()
    }

    companion object {
        lateinit var instance: AppApplication
    }
}
