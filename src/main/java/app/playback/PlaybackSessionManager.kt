/*
 * Process-wide media session state bridged to Flutter. initSession builds one MediaSession around
 * a FlutterMediaPlayer on the main looper and keeps that player in currentPlayer, so
 * updateMetadata can push title, artist and artwork into it. Audio device callbacks and the
 * noisy/headset receiver all report through notifyRouteChange as routeChange events on eventSink.
 * The focus request, the audio manager and the listeners are only held here; nothing in this
 * object registers them.
 */
package app.playback

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import cn.gartemex.player.MainActivity
import io.flutter.plugin.common.EventChannel

object PlaybackSessionManager {

    var mediaSession: MediaSession? = null

    var currentPlayer: FlutterMediaPlayer? = null

    var appContext: Context? = null
    var eventSink: EventChannel.EventSink? = null

    /**
     * Returns while a session exists and does nothing until appContext is set, so appContext must
     * be assigned first.
     */
    fun initSession() {
        if (mediaSession != null) return
        val context = appContext ?: return
        mediaSession = FlutterMediaPlayer(Looper.getMainLooper()).apply {
            currentPlaybackState = Player.STATE_READY
            currentMediaMetadata = MediaMetadata.EMPTY
            currentMediaItem = MediaItem.Builder()
                .setMediaId("flutter_media")
                .setMediaMetadata(currentMediaMetadata)
                .build()
            currentPlayer = this
        }.let { player ->
            MediaSession.Builder(context, player).apply {
                // The tap target prefers the package launch intent and falls back to MainActivity;
                // SINGLE_TOP with CLEAR_TOP brings an existing instance forward instead of
                // stacking a new one.
                var intent = context.packageManager
                    .getLaunchIntentForPackage(context.packageName)
                if (intent == null) {
                    intent = Intent(context, MainActivity::class.java)
                }
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                setSessionActivity(
                    PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or
                            PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }.build()
        }
    }

    fun updateMetadata(title: String, artist: String?, artwork: ByteArray?) {
        val player = currentPlayer ?: return
        // Only changes are pushed. Artwork compares by content and two nulls count as equal, so
        // repeated identical calls skip the refresh.
        if (title != player.currentTitle || artist != player.currentArtist ||
            !artwork.contentEquals(player.currentArtworkBytes)) {
            player.currentTitle = title
            player.currentArtist = artist
            player.currentArtworkBytes = artwork
            player.updateMetadata()
            player.refreshState()
        }
    }

    /**
     * Wired, USB and Bluetooth SCO or A2DP outputs count as external; null, the built-in speaker
     * and any other type do not.
     */
    fun isExternalOutput(device: AudioDeviceInfo?): Boolean =
        device != null && (
            device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
            device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
            device.type == AudioDeviceInfo.TYPE_USB_HEADSET ||
            device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
            device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
        )

    /**
     * The output lists are always sent empty, so only reason and shouldPause carry information.
     * The event is dropped when no sink is attached.
     */
    fun notifyRouteChange(reason: String, pauseRecommended: Boolean) {
        eventSink?.success(
            mapOf(
                "type" to "routeChange",
                "reason" to reason,
                "shouldPause" to pauseRecommended,
                "previousOutputs" to emptyList<Int>(),
                "currentOutputs" to emptyList<Int>(),
            )
        )
    }

    /**
     * No-op listener, so focus changes are ignored.
     */
    val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { }

    val audioDeviceCallback = object : AudioDeviceCallback() {
        // Example: removing an A2DP headset together with an HDMI device gives shouldPause true,
        // since one external match is enough.
        override fun onAudioDevicesRemoved(removed: Array<out AudioDeviceInfo>) {
            // Only ask for a pause when an external output was removed.
            notifyRouteChange(
                "disconnect",
                removed.any { isExternalOutput(it) })
        }

        // Connections never recommend a pause.
        override fun onAudioDevicesAdded(added: Array<out AudioDeviceInfo>) {
            notifyRouteChange("connect", false)
        }
    }

    val becomingNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                notifyRouteChange("becoming_noisy", true)
                return
            }

            // Only HEADSET_PLUG with state 1 counts as a connection; any other action, including a
            // plug with state 0, reports disconnect with a pause.
            val isConnection = intent?.action == AudioManager.ACTION_HEADSET_PLUG &&
                intent?.getIntExtra("state", 0) == 1

            notifyRouteChange(
                if (isConnection) "connect" else "disconnect",
                !isConnection,
            )
        }
    }

    var audioFocusRequest: AudioFocusRequest? = null
    var audioManager: AudioManager? = null
}
