/*
 * Drives RewardAdManager through one reward video's lifecycle. While a retry is pending, the first
 * of onADLoad or onVideoCached that sees a valid ad shows it and cancels the timeout. onReward
 * marks the reward, onADClose reports it and preloads the next ad, and onError retries once with a
 * 15-second timeout before it reports failure.
 */
package app.playback

import android.app.Activity
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

class RewardAdListener(
    val manager: RewardAdManager,
    val activity: Activity,
) : RewardVideoADListener {

    override fun onADLoad() {
        manager.rewardVideoAd?.isValid()
        if (manager.retryScheduled && manager.rewardVideoAd?.isValid() == true) {
            manager.retryScheduled = false
            manager.cancelRetry()
            manager.rewardVideoAd?.showAD(activity)
        }
    }

    override fun onVideoCached() {
        manager.loading = false
        manager.loaded = true
        if (manager.retryScheduled && manager.rewardVideoAd?.isValid() == true) {
            manager.retryScheduled = false
            manager.cancelRetry()
            manager.rewardVideoAd?.showAD(activity)
        }
    }

    override fun onADShow() {}
    override fun onADExpose() {}

    override fun onReward(map: Map<String, Any>) {
        manager.rewarded = true
    }

    override fun onADClick() {}

    override fun onVideoComplete() {}

    override fun onADClose() {
        manager.finish(mapOf("ready" to true, "rewarded" to manager.rewarded))
        manager.rewardVideoAd = null
        manager.loaded = false
        manager.loading = false
        RewardAdManager.loadAd(manager, activity)
    }

    override fun onError(error: AdError?) {
        val pendingRetry = manager.retryScheduled
        manager.loading = false
        manager.loaded = false
        manager.rewardVideoAd = null

        // With the result already delivered, or with no call waiting, an error only clears the
        // load state.
        if (manager.finished || manager.pendingResult == null) return

        // The retry itself failed, so this reports not ready and starts a fresh preload.
        if (pendingRetry) {
            manager.finish(mapOf("ready" to false, "rewarded" to false))
            RewardAdManager.loadAd(manager, activity)
            return
        }

        if (!manager.retried) {
            manager.retried = true
            manager.retryScheduled = true
            // First failure: loading was cleared above, so loadAd is not blocked, and with
            // retryScheduled set a later load or cache callback shows the ad right away.
            manager.cancelRetry()
            RewardAdManager.loadAd(manager, activity)
            // Schedule a timeout: if onADLoad/onVideoCached never fires, force-finish.
            manager.cancelRetry()
            val timeout = Runnable {
                manager.finish(mapOf("ready" to false, "rewarded" to false))
            }
            manager.retryTask = timeout
            manager.handler.postDelayed(timeout, 15000)
            return
        }

        manager.finish(mapOf("ready" to false, "rewarded" to false))
        RewardAdManager.loadAd(manager, activity)
    }
}
