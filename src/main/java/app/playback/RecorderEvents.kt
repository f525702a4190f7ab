package app.playback

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/** The recorder's event stream to Dart, and the permission request waiting for its answer. */
object RecorderEvents : EventChannel.StreamHandler {
    var eventResult: MethodChannel.Result? = null
    var eventSink: EventChannel.EventSink? = null

    /** Dropped while Dart is not listening. */
    fun emit(event: Map<String, Any?>) {
        eventSink?.success(event)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
}
