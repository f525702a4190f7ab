/*
 * Sets up the GDT ad SDK and replays callbacks that were queued for it. initAds either flushes the
 * queue at once, when initialized is already set, or applies global settings and starts the SDK
 * with a SdkStartListener that holds this instance. flushPendingCallbacks takes the queue under a
 * lock on the list itself and runs the callbacks on the main looper.
 */
package app.playback

import android.os.Handler
import android.os.Looper
import cn.gartemex.player.AppApplication
import com.qq.e.ads.cfg.MultiProcessFlag
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting

/**
 * Initializes the GDT Ad SDK and runs the callbacks queued for it.
 */
class AdSdkInitializer : AdProvider {

    @Volatile
    var initialized = false

    var splashManager: SplashAdHolder? = null
    var rewardManager: RewardAdManager? = null

    val pendingCallbacks = mutableListOf<() -> Unit>()

    fun initAds(application: AppApplication) {
        if (initialized) {
            flushPendingCallbacks()
            return
        }
        try {
            MultiProcessFlag.setMultiProcess(false)
            GlobalSetting.setChannel(1)
            GlobalSetting.setEnableMediationTool(true)
            GlobalSetting.setEnableCollectAppInstallStatus(false)
            GlobalSetting.setExtraUserData(hashMapOf("sensor" to "0"))
            GDTAdSdk.initWithoutStart(application, "YOUR_GDT_APP_ID")
            GDTAdSdk.start(SdkStartListener(this))
        } catch (_: Exception) {
            // SDK init failure is non-fatal.
        }
    }

    fun flushPendingCallbacks() {
        // The list is copied and cleared under the lock and the callbacks run outside it, so a
        // callback taken here is not taken again by a later flush.
        val callbacks = synchronized(pendingCallbacks) {
            val snapshot = pendingCallbacks.toList()
            pendingCallbacks.clear()
            snapshot
        }
        if (callbacks.isEmpty()) return
        Handler(Looper.getMainLooper()).post {
            callbacks.forEach { it() }
        }
    }
}
