/*
 * Handles splash ad events for MainActivity through SplashAdHolder. A loaded ad resets the stored
 * failure count and is shown in the holder's container, or it is skipped if the container or the
 * activity is gone. Dismissal proceeds and releases the holder. A missing ad raises the count and
 * hands off to DelayedSplashTask on the UI thread.
 */
package app.playback

import android.app.Activity
import cn.gartemex.player.MainActivity
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

class SplashAdListener(
    val splash: SplashAdHolder,
    activity: MainActivity,
) : SplashADListener {

    val activity: Activity = activity

    override fun onADLoaded(expireTimestamp: Long) {
        activity.getSharedPreferences("splash_ad_stats", Activity.MODE_PRIVATE).let { prefs ->
            if (prefs.getInt("fail_count", 0) > 0) {
                prefs.edit().putInt("fail_count", 0).apply()
            }
        }
        val container = splash.container
        if (container == null || activity.isFinishing || activity.isDestroyed) {
            splash.proceedToMain(activity)
            splash.release()
            return
        }
        splash.splashAd?.showFullScreenAd(container)
    }

    override fun onADTick(millisUntilFinished: Long) {}
    override fun onADClicked() {}
    override fun onADDismissed() {
        splash.proceedToMain(activity)
        splash.release()
    }
    override fun onADExposure() {}
    override fun onADPresent() {}

    override fun onNoAD(error: AdError?) {
        val prefs = activity.getSharedPreferences("splash_ad_stats", Activity.MODE_PRIVATE)
        val failCount = prefs.getInt("fail_count", 0) + 1
        prefs.edit().putInt("fail_count", failCount).apply()
        // Reads back the value just written with apply. Example: the fifth miss in a row stores 5,
        // so shouldProbe is true and the counter gets reset.
        val shouldProbe = prefs.getInt("fail_count", 0) > 4
        activity.runOnUiThread(DelayedSplashTask(splash, activity, shouldProbe, failCount))
    }
}
