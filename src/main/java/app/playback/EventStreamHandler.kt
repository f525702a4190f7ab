/*
 * Binds a Flutter event stream to ImportActivity's sink; when a listener attaches and URIs are
 * already waiting, they are sent at once.
 */
package app.playback

import cn.gartemex.player.ImportActivity
import io.flutter.plugin.common.EventChannel

class EventStreamHandler(val activity: ImportActivity) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        activity.eventSink = sink
        if (activity.importUris.isNotEmpty()) {
            activity.sendUrisToFlutter()
        }
    }
    override fun onCancel(arguments: Any?) {
        activity.eventSink = null
    }
}
