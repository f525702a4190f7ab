package app.playback

import com.qq.e.comm.managers.GDTAdSdk

/** Marks the SDK started and runs the callbacks that waited for it. */
class SdkStartListener(val initializer: AdSdkInitializer) : GDTAdSdk.OnStartListener {
    override fun onStartSuccess() {
        initializer.initialized = true
        initializer.flushPendingCallbacks()
    }

    override fun onStartFailed(e: Exception) {
        // The callbacks stay queued; a later initAds tries again.
    }
}
