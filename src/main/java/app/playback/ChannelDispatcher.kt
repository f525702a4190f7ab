/*
 * postAction moves to the main thread and invokes the named Flutter method, if a channel is set
 * then, with a map whose value is 0 when none is given.
 */
package app.playback

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

/** Shared MethodChannel + main-thread Handler for dispatching actions to Flutter. */
internal object ChannelDispatcher {

    var methodChannel: MethodChannel? = null
    val mainHandler = Handler(Looper.getMainLooper())

    fun postAction(action: String, value: Long?) {
        mainHandler.post {
            val args: Map<String, Any> = mapOf("value" to (value ?: 0L))
            methodChannel?.invokeMethod(action, args)
        }
    }
}
