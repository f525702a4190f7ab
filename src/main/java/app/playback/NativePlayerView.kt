/*
 * Hosts an ExoPlayer inside a black FrameLayout as a Flutter platform view and drives it through
 * calls on a MethodChannel that belongs to this view alone. Calls enter through onMethodCall and
 * pass through handleCommand, which either runs them at once in executeCommand or holds them in
 * pendingCommands until playerState is READY, PLAYING, PAUSED or ENDED. When the player becomes
 * ready, onPlaybackStateChanged flushes that queue. Player.Listener callbacks turn ExoPlayer
 * events into playerState, and each change, plus a tick once a second, sends a "state" map back
 * over the channel. The player is built in a posted initialize call, and release ends the view for
 * good.
 */
package app.playback

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File

internal class NativePlayerView(
  context: Context,
  id: Int,
  messenger: BinaryMessenger,
  args: Any?
) : PlatformView, MethodChannel.MethodCallHandler, Player.Listener {
  /**
   * The player is built inside a task posted here, so ExoPlayer uses the main looper and its
   * listener callbacks land on the same thread as this handler's tasks.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  val container = FrameLayout(context)
  private val playerView = PlayerView(context)
  /**
   * Each view gets its own channel named after its platform view id; view 3, for example, listens
   * on native_player_3.
   */
  private val channel = MethodChannel(messenger, "native_player_$id")

  private var player: ExoPlayer? = null
  /**
   * This class's own view of the playback state, separate from ExoPlayer's; handleCommand and
   * flushCommands use it to decide whether a command runs or waits.
   */
  private var playerState = PlayerState.IDLE
  /**
   * Once set by release it is never cleared, and the entry points that check it return early
   * afterwards.
   */
  private var released = false
  /**
   * Set on the first STATE_READY, and cleared by a new source or a player error; sent to Dart as
   * isInitialized.
   */
  private var initialized = false
  /**
   * Records the last play or pause intent, and decides whether onPlaybackStateChanged starts
   * playback when the player becomes ready.
   */
  private var autoPlay = false
  private var looping = false
  private var volume = 1.0f
  private var playbackRate = 1.0f
  private var videoWidth: Int? = null
  private var videoHeight: Int? = null
  private var audioTracks: List<Map<String, Any?>> = emptyList()
  private var selectedAudioTrackId: String? = null
  /**
   * Holds the position of the latest queued seek; it is cleared when a seek executes, a new source
   * is set, or the view is released.
   */
  private var seekPositionMs: Long? = null
  private var errorMessage: String? = null
  /**
   * First-in, first-out list of commands waiting for a ready state; queueCommand keeps at most one
   * seek, one play-or-pause and one of each setter.
   */
  private val pendingCommands = mutableListOf<NativePlayerCommand>()

  /**
   * Republishes state every second so Dart sees the position advance; it is started by initialize
   * and stopped by release.
   */
  private val progressRunnable = object : Runnable {
    override fun run() {
      if (!released) {
        publishState()
        mainHandler.postDelayed(this, 1_000L)
      }
    }
  }

  private var skipEnterAnimation = false
  private var filePath: String? = null

  init {
    container.setBackgroundColor(Color.BLACK)
    container.clipToOutline = true
    container.clipChildren = true
    // Container starts hidden and is revealed below.
    container.alpha = 0f
    playerView.layoutParams = FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT
    )
    playerView.useController = false
    playerView.setBackgroundColor(Color.BLACK)
    // Black shutter while no video frame is shown
    playerView.setShutterBackgroundColor(Color.BLACK)
    // Keeps the last frame on screen while the player is stopped and reloaded for a new source,
    // instead of flashing the shutter.
    playerView.setKeepContentOnPlayerReset(true)
    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    container.addView(playerView)
    channel.setMethodCallHandler(this)

    (args as? Map<*, *>)?.let { options ->
      applyOptions(options)
      // Read after applyOptions; the line below then overwrites the path applyOptions stored with
      // the raw value, and the setSource branch later ignores a blank one.
      skipEnterAnimation = options["skipEnterAnimation"] as? Boolean ?: false
      filePath = options["filePath"] as? String
    }

    // Deferred so the constructor returns first; a setSource call arriving before this runs finds
    // no player, but the filePath it stored through applyOptions is loaded here.
    mainHandler.post { initialize(context) }

    if (skipEnterAnimation) {
      // Enter animation skipped: show the container at once.
      container.alpha = 1f
    } else {
      // Fade the hidden container in.
      container.post {
        // Posted to the container so the fade starts once the view is attached, rather than during
        // construction.
        container.animate().alpha(1f).setDuration(150).start()
      }
    }
  }

  override fun getView(): View = container

  override fun dispose() {
    release()
  }

  private fun initialize(context: Context) {
    // Guards against building a second player, or building one after dispose.
    if (released || player != null) return
    val exoPlayer = ExoPlayer.Builder(context).build().apply {
      repeatMode = if (looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
      this.volume = this@NativePlayerView.volume
      playbackParameters = PlaybackParameters(playbackRate)
      playWhenReady = false
      addListener(this@NativePlayerView)
    }
    player = exoPlayer
    playerView.player = exoPlayer
    mainHandler.postDelayed(progressRunnable, 1_000L)
    // Loads the path from the creation args, keeping commands queued before the player existed.
    filePath?.let { executeCommand(NativePlayerCommand(CMD_SET_SOURCE, mapOf("filePath" to it))) }
    // Runs queued commands only if the state is already ready-like; otherwise they wait for
    // STATE_READY in onPlaybackStateChanged.
    flushCommands()
  }

  private fun release() {
    if (released) return
    released = true
    // Stops the tick and the channel first, so nothing new is published or handled while the
    // player is torn down.
    mainHandler.removeCallbacks(progressRunnable)
    channel.setMethodCallHandler(null)
    pendingCommands.clear()
    seekPositionMs = null
    player?.let { exoPlayer ->
      exoPlayer.removeListener(this)
      playerView.player = null
      exoPlayer.release()
    }
    player = null
    playerState = PlayerState.IDLE
  }

  private fun handleCommand(command: NativePlayerCommand) {
    if (released) return
    if (command.name == CMD_DISPOSE) {
      executeCommand(command)
      return
    }
    if (command.name == CMD_SET_SOURCE) {
      // A new source makes queued commands for the previous media meaningless, so they are dropped
      // before loading.
      pendingCommands.clear()
      seekPositionMs = null
      executeCommand(command)
      return
    }
    // For example, a seekTo that arrives while the state is LOADING is queued, and it runs only
    // after the player reports STATE_READY.
    val state = playerState
    // Commands are queued until the player has reached a ready state
    if (state != PlayerState.READY && state != PlayerState.PLAYING &&
      state != PlayerState.PAUSED && state != PlayerState.ENDED
    ) {
      queueCommand(command)
      return
    }
    executeCommand(command)
  }

  private fun queueCommand(command: NativePlayerCommand) {
    // Collapses repeats while keeping arrival order. For example, the queue [play, seekTo(5000)]
    // becomes [seekTo(5000), pause] after a pause, and then [pause, seekTo(9000)] after
    // seekTo(9000).
    when (command.name) {
      "seekTo" -> {
        pendingCommands.removePendingCommands("seekTo")
        (command.args?.get("positionMs") as? Number)?.let { seekPositionMs = it.toLong() }
        pendingCommands.add(command)
      }
      "play", "pause" -> {
        pendingCommands.removePendingCommands(setOf("play", "pause"))
        pendingCommands.add(command)
      }
      "setVolume", "setRate", "setAudioTrack" -> {
        pendingCommands.removeAll { it.name == command.name }
        pendingCommands.add(command)
      }
      else -> pendingCommands.add(command)
    }
  }

  /**
   * Commands run in queue order, and none of the queued ones enqueue again, so the loop ends once
   * the list is drained.
   */
  private fun flushCommands() {
    val state = playerState
    if (state != PlayerState.READY && state != PlayerState.PLAYING &&
      state != PlayerState.PAUSED && state != PlayerState.ENDED
    ) return
    while (pendingCommands.isNotEmpty()) {
      executeCommand(pendingCommands.removeAt(0))
    }
  }

  private fun executeCommand(command: NativePlayerCommand) {
    // A command that reaches this point before initialize has built the player is dropped without
    // effect.
    val exoPlayer = player ?: return
    val args = command.args
    when (command.name) {
      "setSource" -> {
        if (args == null) return
        val filePath = args["filePath"] as? String ?: return
        if (filePath.isBlank()) return
        applyOptions(args)
        this.filePath = filePath
        seekPositionMs = null
        errorMessage = null
        videoWidth = null
        videoHeight = null
        audioTracks = emptyList()
        selectedAudioTrackId = null
        initialized = false
        setState(PlayerState.LOADING)
        // The previous media is stopped and removed, and the player settings are re-applied,
        // before the new file item is set and prepared.
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        exoPlayer.repeatMode = if (looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        exoPlayer.volume = volume
        exoPlayer.playbackParameters = PlaybackParameters(playbackRate)
        exoPlayer.playWhenReady = false
        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(filePath))))
        exoPlayer.prepare()
        // The state is now LOADING, so this play or pause is only queued; it runs in the flush on
        // STATE_READY.
        if (autoPlay) {
          queueCommand(NativePlayerCommand("play", null))
        } else {
          queueCommand(NativePlayerCommand("pause", null))
        }
        publishState()
      }
      "play" -> {
        autoPlay = true
        // Restart from the beginning once playback has ended
        if (playerState == PlayerState.ENDED) {
          // Restarts from the beginning: a play after ENDED seeks to 0 before resuming.
          exoPlayer.seekTo(0)
        }
        exoPlayer.playWhenReady = true
        exoPlayer.play()
        // Mark as playing right away
        setState(PlayerState.PLAYING)
      }
      "pause" -> {
        autoPlay = false
        exoPlayer.playWhenReady = false
        exoPlayer.pause()
        // Explicitly mark as paused; but don't overwrite ENDED state
        if (playerState != PlayerState.ENDED) {
          setState(PlayerState.PAUSED)
        } else {
          publishState()
        }
      }
      "seekTo" -> {
        val positionMs = (args?.get("positionMs") as? Number)?.toLong() ?: return
        seekPositionMs = null
        // Negative positions are clamped, so -500 seeks to 0. Leaving ENDED by seeking reports
        // PAUSED, because playWhenReady was cleared when playback ended.
        exoPlayer.seekTo(positionMs.coerceAtLeast(0L))
        if (playerState == PlayerState.ENDED)
          setState(PlayerState.PAUSED)
        else
          publishState()
      }
      "setVolume" -> {
        // Missing or non-numeric values keep the current volume, and the result is clamped to
        // 0..1, so 1.5 becomes 1.0.
        volume = ((args?.get("volume") as? Number)?.toFloat() ?: volume).coerceIn(0f, 1f)
        exoPlayer.volume = volume
        publishState()
      }
      "setRate" -> {
        playbackRate = (args?.get("rate") as? Number)?.toFloat() ?: playbackRate
        exoPlayer.playbackParameters = PlaybackParameters(playbackRate)
        publishState()
      }
      "setAudioTrack" -> {
        val trackId = args?.get("trackId") as? String
        // Clears earlier audio overrides and re-enables audio; a null, blank or unmatched id
        // leaves the player's default audio selection in place.
        val parameters = exoPlayer.trackSelectionParameters.buildUpon()
          .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
          .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
        if (!trackId.isNullOrBlank()) {
          var audioGroupIndex = 0
          val audioGroups = exoPlayer.currentTracks.groups
            .filter { it.type == C.TRACK_TYPE_AUDIO }
          search@ for (group in audioGroups) {
            for (trackIndex in 0 until group.length) {
              // Uses the same numbering as updateAudioTracks, counting audio groups only; for
              // example, audio:1:0 is the first track of the second audio group.
              val currentId = "audio:$audioGroupIndex:$trackIndex"
              if (currentId == trackId) {
                parameters.addOverride(TrackSelectionOverride(group.mediaTrackGroup, listOf(trackIndex)))
                break@search
              }
            }
            audioGroupIndex += 1
          }
        }
        exoPlayer.trackSelectionParameters = parameters.build()
        // Rebuilds the track list from the tracks known now; onTracksChanged reports the new
        // selection once the player applies it.
        updateAudioTracks(exoPlayer.currentTracks)
        publishState()
      }
    }
  }

  /**
   * Keys that are missing or have the wrong type keep their current values; only volume is
   * clamped.
   */
  private fun applyOptions(options: Map<*, *>) {
    autoPlay = options["autoplay"] as? Boolean ?: autoPlay
    looping = options["loop"] as? Boolean ?: looping
    volume = ((options["volume"] as? Number)?.toFloat() ?: volume).coerceIn(0f, 1f)
    playbackRate = (options["rate"] as? Number)?.toFloat() ?: playbackRate
    (options["filePath"] as? String)?.takeIf { it.isNotBlank() }?.let { filePath = it }
  }

  private fun setState(state: PlayerState) {
    playerState = state
    publishState()
  }

  private fun publishState() {
    if (released) return
    val exoPlayer = player
    // An unknown duration is reported as C.TIME_UNSET, which is negative, so it is sent as 0.
    val duration = exoPlayer?.duration?.takeIf { it >= 0 } ?: 0L
    val position = exoPlayer?.currentPosition?.takeIf { it >= 0 } ?: 0L
    val payload = StatePayload(
      state = playerState.name,
      isInitialized = initialized,
      isPlaying = exoPlayer?.isPlaying == true,
      positionMs = position.toInt(),
      durationMs = duration.toInt(),
      completed = playerState == PlayerState.ENDED,
      width = videoWidth,
      height = videoHeight,
      audioTracks = audioTracks,
      selectedAudioTrackId = selectedAudioTrackId,
      error = errorMessage
    ).toMap()
    // Posted, so a dispose that comes first must still stop it.
    mainHandler.post { if (!released) channel.invokeMethod("state", payload) }
  }

  override fun onPlaybackStateChanged(playbackState: Int) {
    if (released) return
    when (playbackState) {
      // IDLE after a player error keeps the ERROR that onPlayerError set.
      Player.STATE_IDLE -> if (player?.playerError == null) setState(PlayerState.IDLE)
      Player.STATE_BUFFERING -> setState(PlayerState.LOADING)
      Player.STATE_READY -> {
        // Queued commands are flushed first, and autoPlay is checked afterwards. With autoplay
        // off, for example, the pause queued by setSource runs and the state ends as PAUSED.
        initialized = true
        setState(PlayerState.READY)
        flushCommands()
        if (autoPlay && player?.isPlaying != true) {
          executeCommand(NativePlayerCommand("play", null))
        } else if (!autoPlay && player?.isPlaying != true) {
          setState(PlayerState.PAUSED)
        }
      }
      Player.STATE_ENDED -> {
        // Clears the play intent so the player stays stopped at the end, even when it becomes
        // ready again.
        autoPlay = false
        player?.playWhenReady = false
        setState(PlayerState.ENDED)
      }
    }
  }

  override fun onIsPlayingChanged(isPlaying: Boolean) {
    if (released) return
    // Derives the paused or ended state from ExoPlayer's playback state, because isPlaying alone
    // cannot tell them apart.
    if (isPlaying) {
      setState(PlayerState.PLAYING)
    } else if (player?.playbackState == Player.STATE_READY) {
      setState(PlayerState.PAUSED)
    } else if (player?.playbackState == Player.STATE_ENDED) {
      setState(PlayerState.ENDED)
    } else {
      publishState()
    }
  }

  override fun onVideoSizeChanged(videoSize: VideoSize) {
    // Sizes of 0x0, which mean the size is unknown, are ignored so the last known dimensions are
    // kept.
    if (videoSize.width > 0 && videoSize.height > 0) {
      videoWidth = videoSize.width
      videoHeight = videoSize.height
      publishState()
    }
  }

  override fun onPlayerError(error: PlaybackException) {
    // Falls back to the plain message, then to a fixed text, so Dart always receives a non-null
    // error string.
    errorMessage = error.localizedMessage ?: error.message ?: "Playback error"
    initialized = false
    setState(PlayerState.ERROR)
  }

  override fun onTracksChanged(tracks: Tracks) {
    if (released) return
    updateAudioTracks(tracks)
    publishState()
  }

  /**
   * Indexes only the audio groups. For the groups [video, audio, audio with two tracks], the ids
   * are audio:0:0, audio:1:0 and audio:1:1. A track's title falls back from its label to its
   * format id to the generated id, and if several tracks are selected the last one wins.
   */
  private fun updateAudioTracks(tracks: Tracks) {
    val candidates = mutableListOf<Map<String, Any?>>()
    var selectedId: String? = null
    val audioGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
    audioGroups.forEachIndexed { groupIndex, group ->
      for (trackIndex in 0 until group.length) {
        val format = group.getTrackFormat(trackIndex)
        val id = "audio:$groupIndex:$trackIndex"
        if (group.isTrackSelected(trackIndex)) selectedId = id
        candidates.add(
          mapOf(
            "id" to id,
            "title" to (format.label ?: format.id ?: id),
            "language" to format.language
          )
        )
      }
    }
    audioTracks = candidates
    selectedAudioTrackId = selectedId
  }

  /**
   * Arguments that are not a map become an empty map, so a setSource call without arguments stops
   * at the filePath check.
   */
  private fun MethodCall.argumentsOf(): Map<*, *> = arguments as? Map<*, *> ?: emptyMap<String, Any?>()

  private fun MutableList<NativePlayerCommand>.removePendingCommands(name: String) {
    removeAll { it.name == name }
  }

  private fun MutableList<NativePlayerCommand>.removePendingCommands(names: Set<String>) {
    removeAll { it.name in names }
  }

  companion object {
    private const val CMD_SET_SOURCE = "setSource"
    private const val CMD_PLAY = "play"
    private const val CMD_PAUSE = "pause"
    private const val CMD_SEEK_TO = "seekTo"
    private const val CMD_SET_VOLUME = "setVolume"
    private const val CMD_SET_RATE = "setRate"
    private const val CMD_SET_AUDIO_TRACK = "setAudioTrack"
    private const val CMD_DISPOSE = "dispose"
  }

  private data class StatePayload(
    val state: String,
    val isInitialized: Boolean,
    val isPlaying: Boolean,
    val positionMs: Int,
    val durationMs: Int,
    val completed: Boolean,
    val width: Int?,
    val height: Int?,
    val audioTracks: List<Map<String, Any?>>,
    val selectedAudioTrackId: String?,
    val error: String?
  ) {
    /**
     * Converted to a plain map so the channel's standard codec can encode it for Dart.
     */
    fun toMap(): Map<String, Any?> = hashMapOf(
      "state" to state,
      "isInitialized" to isInitialized,
      "isPlaying" to isPlaying,
      "positionMs" to positionMs,
      "durationMs" to durationMs,
      "completed" to completed,
      "width" to width,
      "height" to height,
      "audioTracks" to audioTracks,
      "selectedAudioTrackId" to selectedAudioTrackId,
      "error" to error
    )
  }
  /**
   * Every known method replies success at once, even when its command is only queued, and some
   * commands are dropped without notice.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "beginFadeOut" -> {
        // The running fade-in is cancelled first so the two animations do not fight over alpha.
        container.animate().cancel()
        container.animate().alpha(0f).setDuration(200).start()
        result.success(null)
      }
      "setSource" -> {
        val args = call.argumentsOf()
        applyOptions(args)
        handleCommand(NativePlayerCommand(CMD_SET_SOURCE, args))
        result.success(null)
      }
      "play" -> {
        // Setting the intent here means a play that has to wait in the queue still starts playback
        // when the player becomes ready.
        autoPlay = true
        handleCommand(NativePlayerCommand(CMD_PLAY, null))
        result.success(null)
      }
      "pause" -> {
        autoPlay = false
        handleCommand(NativePlayerCommand(CMD_PAUSE, null))
        result.success(null)
      }
      "seekTo" -> {
        handleCommand(NativePlayerCommand(CMD_SEEK_TO, call.argumentsOf()))
        result.success(null)
      }
      "setVolume" -> {
        handleCommand(NativePlayerCommand(CMD_SET_VOLUME, call.argumentsOf()))
        result.success(null)
      }
      "setRate" -> {
        handleCommand(NativePlayerCommand(CMD_SET_RATE, call.argumentsOf()))
        result.success(null)
      }
      "setAudioTrack" -> {
        handleCommand(NativePlayerCommand(CMD_SET_AUDIO_TRACK, call.argumentsOf()))
        result.success(null)
      }
      "dispose" -> {
        release()
        result.success(null)
      }
      else -> result.notImplemented()
    }
  }
}
