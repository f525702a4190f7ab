/*
 * Ends a failed splash on the UI thread: it proceeds to the main content, releases the holder and,
 * when shouldProbe is set, resets the stored fail counter on SplashRecovery.executor.
 */
package app.playback

import android.app.Activity

class DelayedSplashTask(
    val splash: SplashAdHolder,
    val activity: Activity,
    val shouldProbe: Boolean,
    failCount: Int,
) : Runnable {
    override fun run() {
        splash.proceedToMain(activity)
        splash.release()
        if (shouldProbe) {
            // Repeated splash failures: reset the counter off the main thread.
            val completion = {
                activity.getSharedPreferences("splash_ad_stats", Activity.MODE_PRIVATE)
                    .edit().putInt("fail_count", 0).apply()
            }
            SplashRecovery.executor.execute { completion() }
        }
    }
}
