/*
 * Creates a NativePlayerView for each platform view request, passing along the shared messenger
 * and the creation args decoded by StandardMessageCodec.
 */
package app.playback

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class NativePlayerViewFactory(
  private val messenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  override fun create(context: Context, id: Int, args: Any?): PlatformView {
    return NativePlayerView(context, id, messenger, args)
  }
}
