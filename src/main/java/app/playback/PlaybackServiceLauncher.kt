/*
 * Hands the state directly to a running foreground service. Otherwise it starts the service with
 * the state packed as intent extras, using startForegroundService from Android O onward.
 */
package app.playback

import android.content.Intent
import android.os.Build
import cn.gartemex.player.MainActivity
import cn.gartemex.player.PlaybackForegroundService

object PlaybackServiceLauncher {
    fun publishState(context: MainActivity, state: BackgroundPlaybackState) {
        val service = PlaybackForegroundService.instance
        if (service != null) {
            service.updateState(state)
            return
        }
        // A null subtitle, artwork path, position or duration becomes an empty string or 0, so
        // every extra is always present.
        val intent = Intent(context, PlaybackForegroundService::class.java).apply {
            putExtra("extra_title", state.title)
            putExtra("extra_subtitle", state.subtitle ?: "")
            putExtra("extra_artwork_path", state.artworkPath ?: "")
            putExtra("extra_is_playing", state.isPlaying)
            putExtra("extra_has_previous", state.hasPrevious)
            putExtra("extra_has_next", state.hasNext)
            putExtra("extra_position_ms", state.positionMs ?: 0)
            putExtra("extra_duration_ms", state.durationMs ?: 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }
}
