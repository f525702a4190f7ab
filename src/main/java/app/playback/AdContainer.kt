package app.playback

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

/** Ad overlay container state for a host Activity. */
class AdContainer(val activity: Activity) {
    /**
     * These fields have no synchronization. handler posts to the main looper.
     */
    var container: FrameLayout? = null
    var completion: (() -> Unit)? = null
    var dismissed = false
    val handler = Handler(Looper.getMainLooper())
}
