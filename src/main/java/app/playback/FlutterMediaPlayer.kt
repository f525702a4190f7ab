/*
 * Mirrors playback held elsewhere as a media3 player so the session can display and control it.
 * Callers write the current* fields, call updateMetadata when title, artist, artwork or duration
 * change, and then call refreshState. getState rebuilds the whole snapshot from those fields each
 * time media3 asks. Session commands arrive in handleSeek and handleSetPlayWhenReady, and both
 * invalidate right after posting their action.
 */
package app.playback

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import cn.gartemex.player.PlaybackForegroundService
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * Presents externally held playback state to media3 as a one-item playlist. Play, pause and seek
 * requests are forwarded to Dart through ChannelDispatcher, not played here.
 */
class FlutterMediaPlayer(looper: Looper) : SimpleBasePlayer(looper) {
    /**
     * Set by handleSetPlayWhenReady before the external side confirms, so the session shows the
     * requested play state at once.
     */
    @Volatile var requestedPlayWhenReady = false
    /**
     * Passed unchanged to setPlaybackState, so it must hold a media3 Player.STATE_* value.
     */
    @Volatile var currentPlaybackState = 0
    var currentTitle: String? = null
    var currentArtist: String? = null
    var currentArtworkBytes: ByteArray? = null
    var currentPositionMs: Long = 0
    var currentBufferedPositionMs: Long = 0
    var currentDurationMs: Long = 0
    var currentHasPrevious = false
    var currentHasNext = false
    /**
     * Built by updateMetadata and null until that first runs.
     */
    var currentMediaMetadata: MediaMetadata? = null
    @JvmField var currentMediaItem: MediaItem? = null

    override fun getState(): SimpleBasePlayer.State {
        // Base commands are always offered. Previous and next commands are added only while
        // currentHasPrevious or currentHasNext is set, so skip controls appear just when the
        // external queue allows them.
        val commands = Player.Commands
            .Builder()
            .add(Player.COMMAND_PLAY_PAUSE)
            .add(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
            .add(Player.COMMAND_SET_MEDIA_ITEM)
            .add(Player.COMMAND_GET_TIMELINE)
            .add(Player.COMMAND_GET_CURRENT_MEDIA_ITEM)
            .add(Player.COMMAND_GET_MEDIA_ITEMS_METADATA)
            .add(Player.COMMAND_PREPARE)
            .add(Player.COMMAND_STOP)
            .apply {
                if (currentHasPrevious) {
                    add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                    add(Player.COMMAND_SEEK_TO_PREVIOUS)
                }
                if (currentHasNext) {
                    add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                    add(Player.COMMAND_SEEK_TO_NEXT)
                }
}.build()

        // The playlist always has exactly one entry, with the fixed id "flutter_media" at index 0.
        // Next and previous therefore never move within it and are only forwarded.
        return SimpleBasePlayer.State
            .Builder()
            .setAvailableCommands(commands)
            .setPlayWhenReady(requestedPlayWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
            .setPlaybackState(currentPlaybackState)
            .setPlaylist(
                listOf(
                    SimpleBasePlayer.MediaItemData
                        .Builder("flutter_media")
                        .setMediaItem(currentMediaItem)
                        .setMediaMetadata(currentMediaMetadata)
                        .setDurationUs(
                            if (currentDurationMs > 0) {
                                // Converts milliseconds to microseconds, e.g. 215000 ms becomes
                                // 215000000 µs. A zero or negative duration means unknown and maps
                                // to C.TIME_UNSET.
                                currentDurationMs * 1000
                            } else {
                                C.TIME_UNSET
                            }
                        ).build()
                )
            ).setPlaylistMetadata(currentMediaMetadata)
            .setCurrentMediaItemIndex(0)
            .setContentPositionMs(currentPositionMs)
            .setContentBufferedPositionMs(SimpleBasePlayer.PositionSupplier.getConstant(currentBufferedPositionMs))
            .build()
    }

    /**
     * Next and previous seeks only post an action. Any other seek posts the target position and
     * also starts a scrub in the foreground service if an instance exists.
     */
    override fun handleSeek(
        mediaItemIndex: Int,
        positionMs: Long,
        @Player.Command seekCommand: Int
    ): ListenableFuture<*> {
        when (seekCommand) {
            Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM -> {
                ChannelDispatcher.postAction("next", null)
            }
            Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM -> {
                ChannelDispatcher.postAction("previous", null)
            }
            else -> {
                ChannelDispatcher.postAction("seek", positionMs)
                PlaybackForegroundService.instance?.startScrub(positionMs)
            }
        }
        // No field changes here, so the republished state stays the same until the external side
        // reports back.
        invalidateState()
        return Futures.immediateVoidFuture()
    }

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        requestedPlayWhenReady = playWhenReady
        ChannelDispatcher.postAction(if (playWhenReady) "play" else "pause", null)
        invalidateState()
        return Futures.immediateVoidFuture()
    }

    /** Publishes the changed fields to the session: invalidateState is protected. */
    fun refreshState() = invalidateState()

    /**
     * A missing or blank title falls back to "Unknown", and a missing or blank artist to an empty
     * string. Duration and artwork are set only when present. The metadata and MediaItem are
     * rebuilt together so getState publishes matching copies. Nothing is invalidated here, so
     * refreshState must follow.
     */
    fun updateMetadata() {
        val metadata =
            MediaMetadata
                .Builder()
                .setTitle(currentTitle?.ifBlank { "Unknown" } ?: "Unknown")
                .setArtist(currentArtist?.ifBlank { "" } ?: "")
                .apply {
                    if (currentDurationMs > 0) setDurationMs(currentDurationMs)
                    currentArtworkBytes?.let {
                        setArtworkData(
                            it,
                            MediaMetadata.PICTURE_TYPE_FRONT_COVER
                        )
                    }
                }.build()
        currentMediaMetadata = metadata
        currentMediaItem =
            MediaItem
                .Builder()
                .setMediaId("flutter_media")
                .setMediaMetadata(metadata)
                .build()
    }
}
