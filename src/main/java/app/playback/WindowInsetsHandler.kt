/*
 * Consumes all window insets at the decor view, so no child receives them. The request makes this
 * apply immediately on construction.
 */
package app.playback

import androidx.core.view.ViewCompat
import io.flutter.embedding.android.FlutterActivity

class WindowInsetsHandler(val activity: FlutterActivity) {
    init {
        val rootView = activity.window.decorView
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            androidx.core.view.WindowInsetsCompat.CONSUMED
        }
        ViewCompat.requestApplyInsets(rootView)
    }
}
