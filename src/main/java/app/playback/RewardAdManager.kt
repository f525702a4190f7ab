/*
 * Holds the state of one pending reward-ad request, shared with RewardAdListener. loadAd creates a
 * RewardVideoAD and starts loading it only when privacy was agreed and no ad is loaded or loading.
 * finish delivers a single result and resets the retry state.
 */
package app.playback

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

class RewardAdManager {

    var rewardVideoAd: RewardVideoAD? = null
    var loading = false
    var loaded = false
    /**
     * The Flutter call waiting for the outcome; finish clears it.
     */
    var pendingResult: MethodChannel.Result? = null

    /**
     * Once true, finish and the reporting in onError do nothing.
     */
    var finished = false
    var rewarded = false
    var retryScheduled = false

    var retried = false

    val handler = Handler(Looper.getMainLooper())
    var retryTask: Runnable? = null
    var activityRef: WeakReference<Activity>? = null

    /** Cancel any scheduled retry runnable. */
    fun cancelRetry() {
        retryTask?.let { handler.removeCallbacks(it) }
        retryTask = null
    }

    /**
     * Complete the pending result with the given value. No-op if already finished.
     */
    fun finish(result: Map<String, Any>) {
        if (finished) return
        finished = true
        cancelRetry()
        retryScheduled = false
        retried = false
        // A failing reply is swallowed, so the reset above still stands and pendingResult is still
        // cleared.
        try { pendingResult?.success(result) } catch (_: Exception) {}
        pendingResult = null
    }

    companion object {
        @JvmStatic
        fun loadAd(manager: RewardAdManager, activity: Activity) {
            // Stored before the checks, so the reference is updated even when loading is skipped.
            manager.activityRef = WeakReference(activity)
            try {
                if (!hasAgreedPrivacy(activity)) return
                // Example: after onADClose clears both flags a new preload starts, while a second
                // call during a load returns at once.
                if (manager.loaded || manager.loading) return
                manager.loading = true
                manager.rewardVideoAd = RewardVideoAD(activity, "YOUR_REWARD_POS_ID", RewardAdListener(manager, activity), true)
                val options = ServerSideVerificationOptions.Builder()
                    .setUserId("iSub_player_user")
                    .build()
                manager.rewardVideoAd?.setServerSideVerificationOptions(options)
                manager.rewardVideoAd?.loadAD()
            } catch (_: Exception) {
                manager.loading = false
            }
        }
    }
}
