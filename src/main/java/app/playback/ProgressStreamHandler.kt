/*
 * Holds UriCopier's progress sink only while Dart listens. Without a listener, progress events are
 * dropped.
 */
package app.playback

import io.flutter.plugin.common.EventChannel

class ProgressStreamHandler : EventChannel.StreamHandler {
    override fun onListen(
        arguments: Any?,
        events: EventChannel.EventSink
    ) {
        UriCopier.progressSink = events
    }

    override fun onCancel(arguments: Any?) {
        UriCopier.progressSink = null
    }
}
