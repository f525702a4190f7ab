package app.playback

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qq.e.ads.splash.SplashAD

/** Ad overlay container state for a host Activity. */
class SplashAdHolder(val activity: Activity) {
    /**
     * These fields have no synchronization. handler posts to the main looper.
     */
    var container: FrameLayout? = null
    var completion: (() -> Unit)? = null
    var dismissed = false
    val handler = Handler(Looper.getMainLooper())
    var splashAd: SplashAD? = null

    /** Removes the splash overlay from the activity, once, and runs the completion. */
    fun proceedToMain(activity: Activity) {
        if (dismissed) return
        dismissed = true
        container?.let { (it.parent as? ViewGroup)?.removeView(it) }
        completion?.invoke()
    }

    fun release() {
        splashAd = null
        container = null
        completion = null
    }
}
