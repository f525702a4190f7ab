/*
 * Immutable snapshot of now-playing info, with optional position and duration in milliseconds.
 */
package app.playback

data class BackgroundPlaybackState(
    val title: String,
    val subtitle: String?,
    val artworkPath: String?,
    val isPlaying: Boolean,
    val hasPrevious: Boolean,
    val hasNext: Boolean,
    val positionMs: Int?,
    val durationMs: Int?,
)
