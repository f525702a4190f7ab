/*
 * Runs a foreground service that mirrors playback state from the Flutter side into an ongoing
 * media notification and into the player object held by PlaybackSessionManager. It also turns
 * notification buttons and hardware media-button events into action names sent through
 * ChannelDispatcher. State arrives either as a BackgroundPlaybackState through updateState or as
 * intent extras through onStartCommand. Both paths write the same current* fields, then
 * updateMediaSession pushes them to the session and the notification is rebuilt from them. Artwork
 * is decoded on one background thread and cached as a path and bitmap pair, and a token lets only
 * the newest request reach the session. A seek through startScrub holds the reported position
 * until two seconds after the last seek.
 */
package cn.gartemex.player

import app.playback.BackgroundPlaybackState
import app.playback.ChannelDispatcher
import app.playback.PlaybackSessionManager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.KeyEvent

import androidx.core.app.NotificationCompat

import java.util.concurrent.Executors

class PlaybackForegroundService : Service() {
    companion object {
        private const val TAG = "BackgroundPlayback"
        private const val CHANNEL_ID = "player_background_playback"
        /**
         * startForeground and every notify call use this one id, so each rebuild replaces the
         * shown notification in place rather than posting a second one.
         */
        private const val NOTIFICATION_ID = 41021

        /**
         * Actions carried by the notification buttons; actionIntent sends them back to this same
         * service, where the first branch of onStartCommand handles them.
         */
        private const val ACTION_PLAY = "cn.gartemex.player.action.PLAY"
        private const val ACTION_PAUSE = "cn.gartemex.player.action.PAUSE"
        private const val ACTION_NEXT = "cn.gartemex.player.action.NEXT"
        private const val ACTION_PREVIOUS = "cn.gartemex.player.action.PREVIOUS"
        private const val ACTION_STOP = "cn.gartemex.player.action.STOP"

        /**
         * Keys read by updateStateFromIntent; a key missing from the intent leaves the matching
         * field unchanged.
         */
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_SUBTITLE = "extra_subtitle"
        private const val EXTRA_ARTWORK_PATH = "extra_artwork_path"
        private const val EXTRA_IS_PLAYING = "extra_is_playing"
        private const val EXTRA_HAS_PREVIOUS = "extra_has_previous"
        private const val EXTRA_HAS_NEXT = "extra_has_next"
        private const val EXTRA_POSITION_MS = "extra_position_ms"
        private const val EXTRA_DURATION_MS = "extra_duration_ms"
        /**
         * A path with this prefix is opened from the app's bundled flutter_assets, so
         * "asset:images/a.png" opens "flutter_assets/images/a.png"; any other path is read as a
         * file.
         */
        private const val FLUTTER_ASSET_PREFIX = "asset:"

        /**
         * Request codes for the PendingIntents; play and pause share one because buildNotification
         * shows only one of the two buttons at a time.
         */
        private const val REQUEST_CONTENT = 1
        private const val REQUEST_PREVIOUS = 2
        private const val REQUEST_PLAY_PAUSE = 3
        private const val REQUEST_NEXT = 4
        private const val REQUEST_STOP = 5

        @Volatile
        var instance: PlaybackForegroundService? = null

        @JvmStatic
        fun runDeferred(service: PlaybackForegroundService) {
            // Ends the scrub at once; a scrubEndRunnable still queued on mainHandler is not
            // removed here and runs onScrubEnd again when it fires.
            service.onScrubEnd()
        }
    }

    /**
     * A single worker thread, so artwork decodes run one at a time in the order they were
     * requested; onDestroy stops it with shutdownNow.
     */
    private val imageLoadExecutor = Executors.newSingleThreadExecutor()
    /**
     * Used to time the scrub end and to move artwork cache writes and publishing back onto the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var notificationManager: NotificationManager? = null
    /**
     * updateMediaSession skips all metadata and artwork work while its newly built signature
     * equals this value.
     */
    private var lastMetadataSignature: String = ""

    private fun ensureChannel() {
        // Notification channels only exist from Android O on; older versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Background player",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Player playback controls"
            setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
    }
    /**
     * Lifts the position hold and reposts the notification; it does not call updateMediaSession,
     * so the session keeps the seek position until the next state update.
     */
    private fun onScrubEnd() {
        isScrubbing = false
        if (isForegroundStarted) {
            notificationManager?.notify(NOTIFICATION_ID, buildNotification())
        }
    }

    /**
     * A seek from the media session: the position is held at the target until scrubEndDelayMs
     * after the last seek.
     */
    fun startScrub(positionMs: Long) {
        isScrubbing = true
        currentPositionMs = positionMs.toInt()
        // Removing before posting restarts the window on each seek: seeks at 0 ms and 1500 ms end
        // the scrub at 3500 ms, not at 2000 ms.
        mainHandler.removeCallbacks(scrubEndRunnable)
        mainHandler.postDelayed(scrubEndRunnable, scrubEndDelayMs)
    }

    /**
     * Unlike the intent path, every field is overwritten here, so a null positionMs becomes 0 and
     * a null or non-positive duration clears the progress bar.
     */
    fun updateState(state: BackgroundPlaybackState) {
        hasFlutterState = true
        currentTitle = state.title
        currentSubtitle =
            state.subtitle?.takeIf { it.isNotBlank() } ?: "Playing in background"
        currentArtworkPath = state.artworkPath
        currentIsPlaying = state.isPlaying
        currentHasPrevious = state.hasPrevious
        currentHasNext = state.hasNext

        // During a scrub the target set by startScrub is kept and the incoming position is
        // dropped.
        if (!isScrubbing) {
            currentPositionMs = state.positionMs ?: 0
        }

        currentDurationMs = state.durationMs?.takeIf { it > 0 }

        refreshAfterStateChange()
    }

    private fun refreshAfterStateChange() {
        updateMediaSession()

        // Before startForeground has run, a state change updates only the session and posts no
        // notification.
        if (isForegroundStarted) {
            notificationManager?.notify(NOTIFICATION_ID, buildNotification())
        }
    }

    private fun buildNotification(): Notification {
        // A tap reopens the app's launch activity; CLEAR_TOP and SINGLE_TOP reuse an existing
        // instance. If the package has no launch intent, the notification gets no content intent.
        val contentIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }?.let {
            PendingIntent.getActivity(
                this,
                REQUEST_CONTENT,
                it,
                pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT),
            )
        }

        val actions = mutableListOf<NotificationCompat.Action>()
        // Skip buttons are added only when that direction exists, so the list holds one to three
        // actions and play/pause moves to index 0 when there is no previous.
        if (currentHasPrevious) {
            actions += NotificationCompat.Action(
                R.drawable.round_skip_previous_24,
                "Previous",
                actionIntent(ACTION_PREVIOUS, REQUEST_PREVIOUS),
            )
        }

        val playPauseLabel = if (currentIsPlaying) "Pause" else "Play"
        actions += NotificationCompat.Action(
            if (currentIsPlaying) R.drawable.round_pause_24 else R.drawable.round_play_arrow_24,
            playPauseLabel,
            actionIntent(if (currentIsPlaying) ACTION_PAUSE else ACTION_PLAY, REQUEST_PLAY_PAUSE),
        )

        if (currentHasNext) {
            actions += NotificationCompat.Action(
                R.drawable.round_skip_next_24,
                "Next",
                actionIntent(ACTION_NEXT, REQUEST_NEXT),
            )
        }

        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
            .setMediaSession(PlaybackSessionManager.mediaSession?.sessionCompatToken)
        // 紧凑视图最多显示前三个按钮
        val compactActionIndices = actions.indices.take(3).toIntArray()
        if (compactActionIndices.isNotEmpty()) {
            mediaStyle.setShowActionsInCompactView(*compactActionIndices)
        }

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(currentTitle)
            .setContentText(currentSubtitle)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(currentIsPlaying)
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // transport (纯传输控制) 样式
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            // 挂载 MediaStyle
            .setStyle(
                mediaStyle
            )
            .setDeleteIntent(actionIntent(ACTION_STOP, REQUEST_STOP))
            .setContentIntent(contentIntent)
            // 明确关闭发布时间戳与独立计时器干扰
            .setShowWhen(false)
            .setUsesChronometer(false)
        // The bar is determinate only with a known duration, and the position is clamped: duration
        // 180000 and position 181500 give 180000 of 180000. Otherwise the bar is indeterminate.
        currentDurationMs?.takeIf { it > 0 }?.let { duration ->
            builder.setProgress(duration, currentPositionMs.coerceAtMost(duration), false)
        } ?: run {
            builder.setProgress(0, 0, true)
        }

        // The cached bitmap is used only if it belongs to the current path, so while a new cover
        // decodes the notification shows no large icon rather than the previous track's cover.
        builder.setLargeIcon(cachedArtwork.takeIf { cachedArtworkPath == currentArtworkPath })

        actions.forEach { builder.addAction(it) }
        return builder.build()
    }



    /**
     * Targets this service, so a tap comes back through onStartCommand with the action set.
     */
    private fun actionIntent(action: String, requestCode: Int): PendingIntent {
        val intent = Intent(this, PlaybackForegroundService::class.java).apply {
            this.action = action
        }
        return PendingIntent.getService(
            this,
            requestCode,
            intent,
            pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT),
        )
    }

    private fun pendingIntentFlags(base: Int): Int =
        base or PendingIntent.FLAG_IMMUTABLE

    private fun startForegroundWith(notification: Notification) {
        // From Android Q on, the media-playback foreground service type is passed with the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Handles, in order: notification button actions, then media-button intents, then intents
        // that carry state extras.
        when (intent?.action) {
            ACTION_PAUSE -> {
                // Button actions only forward an action name; local state changes only with a
                // later updateState or state intent.
                ChannelDispatcher.postAction("pause", null)

                return START_STICKY
            }
            ACTION_PREVIOUS -> {
                ChannelDispatcher.postAction("previous", null)

                return START_STICKY
            }
            ACTION_NEXT -> {
                ChannelDispatcher.postAction("next", null)

                return START_STICKY
            }
            ACTION_PLAY -> {
                ChannelDispatcher.postAction("play", null)

                return START_STICKY
            }
            ACTION_STOP -> {


                // Reached by the notification's delete intent; onDestroy then releases the session
                // and player.
                stopSelf()
                return START_NOT_STICKY
            }
        }

        if (intent?.action == Intent.ACTION_MEDIA_BUTTON) {
            // A media key with no state ever received and no foreground notification stops the
            // service instead of showing a default notification.
            if (!hasFlutterState && !isForegroundStarted) {
                stopSelf()
                return START_NOT_STICKY
            }

            if (!isForegroundStarted) {
                startForegroundWith(buildNotification())
                isForegroundStarted = true
            }
            val event: KeyEvent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent!!.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent!!.getParcelableExtra(Intent.EXTRA_KEY_EVENT)
            }

            // Only key-down events count, so one press and release posts one action, not two.
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                val action = when (event.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY -> "play"
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> "pause"
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK -> {
                        // 智能切换：如果当前在播，就发暂停；如果当前在停，就发播放
                        val currentPlayer = PlaybackSessionManager.currentPlayer
                        // Decides the toggle from requestedPlayWhenReady, which updateMediaSession
                        // keeps equal to currentIsPlaying.
                        if (currentPlayer?.requestedPlayWhenReady == true) "pause" else "play"
                    }
                    KeyEvent.KEYCODE_MEDIA_NEXT -> "next"
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "previous"
                    KeyEvent.KEYCODE_MEDIA_STOP -> "stop"
                    else -> null
                }

                if (action != null) {
                    ChannelDispatcher.postAction(action, null)
                }
            }
            return START_STICKY
        }

        if (!isForegroundStarted) {
            // A start with neither extra and no earlier state stops the service.
            val hasStatePayload = intent?.hasExtra(EXTRA_TITLE) == true ||
                    intent?.hasExtra(EXTRA_IS_PLAYING) == true

            if (!hasFlutterState && !hasStatePayload) {
                stopSelf()
                return START_NOT_STICKY
            }

            // State is applied before the first notification is built, so it shows the payload
            // rather than the defaults.
            updateStateFromIntent(intent)
            startForegroundWith(buildNotification())
            isForegroundStarted = true
            updateMediaSession()
            return START_STICKY
        }

        // Once in the foreground, any other intent, even one without extras, is merged and
        // triggers a refresh.
        updateStateFromIntent(intent)
        refreshAfterStateChange()

        return START_STICKY
    }

    /**
     * Merges the extras into the current state. A blank title keeps the old title; a subtitle key
     * holding a blank value resets it to the default; an artwork key holding a blank value clears
     * the path; a duration key with a value of zero or less clears the duration.
     */
    private fun updateStateFromIntent(intent: Intent?) {
        hasFlutterState = true
        currentTitle = intent?.getStringExtra(EXTRA_TITLE)?.takeIf { it.isNotBlank() }
            ?: currentTitle

        if (intent?.hasExtra(EXTRA_SUBTITLE) == true) {
            currentSubtitle = intent.getStringExtra(EXTRA_SUBTITLE)?.takeIf { it.isNotBlank() }
                ?: "Playing in background"
        }

        if (intent?.hasExtra(EXTRA_ARTWORK_PATH) == true) {
            currentArtworkPath = intent.getStringExtra(EXTRA_ARTWORK_PATH)?.takeIf { it.isNotBlank() }
        }

        currentIsPlaying =
            intent?.getBooleanExtra(EXTRA_IS_PLAYING, currentIsPlaying) ?: currentIsPlaying
        currentHasPrevious =
            intent?.getBooleanExtra(EXTRA_HAS_PREVIOUS, currentHasPrevious) ?: currentHasPrevious
        currentHasNext =
            intent?.getBooleanExtra(EXTRA_HAS_NEXT, currentHasNext) ?: currentHasNext
        currentPositionMs = intent?.getIntExtra(EXTRA_POSITION_MS, currentPositionMs) ?: currentPositionMs

        currentDurationMs = if (intent?.hasExtra(EXTRA_DURATION_MS) == true) {
            intent.getIntExtra(EXTRA_DURATION_MS, 0).takeIf { it > 0 }
        } else {
            currentDurationMs
        }
    }
    /**
     * The cache pair that buildNotification checks against currentArtworkPath; the decode job
     * writes it from a main-thread post.
     */
    @Volatile private var cachedArtworkPath: String? = null
    @Volatile private var cachedArtwork: Bitmap? = null

    private var currentTitle: String = "Player"
    private var currentSubtitle: String = "Playing in background"
    private var currentArtworkPath: String? = null
    private var currentIsPlaying: Boolean = false
    private var currentHasPrevious: Boolean = false
    private var currentHasNext: Boolean = false
    private var currentPositionMs: Int = 0
    private var currentDurationMs: Int? = null
    private var hasFlutterState: Boolean = false
    private var isForegroundStarted: Boolean = false

    @Volatile
    private var isScrubbing: Boolean = false
    private val scrubEndDelayMs = 2000L
    private val scrubEndRunnable = Runnable { onScrubEnd() }

    /**
     * Raised for each new decode; a job publishes only if its captured value still equals this
     * one.
     */
    @Volatile private var artworkToken: Int = 0

    /**
     * Buffered position is reported as the duration, or as the position when no duration is known:
     * with no duration and position 42000, both are 42000 and the reported duration is 0.
     */
    private fun updateMediaSession() {
        val positionMs = currentPositionMs.toLong()
        val bufferedPositionMs = (currentDurationMs ?: currentPositionMs).toLong()
        val durationMs = currentDurationMs?.toLong()

        PlaybackSessionManager.currentPlayer?.let { player ->
            val reportedDurationMs = durationMs ?: 0L
            val durationChanged = reportedDurationMs != player.currentDurationMs
            // Fields are written and refreshState called only when something differs or the player
            // is not in STATE_READY.
            if (currentIsPlaying != player.requestedPlayWhenReady ||
                positionMs != player.currentPositionMs ||
                bufferedPositionMs != player.currentBufferedPositionMs ||
                durationChanged ||
                currentHasPrevious != player.currentHasPrevious ||
                currentHasNext != player.currentHasNext ||
                player.currentPlaybackState != androidx.media3.common.Player.STATE_READY) {

                player.requestedPlayWhenReady = currentIsPlaying
                player.currentPlaybackState = androidx.media3.common.Player.STATE_READY
                player.currentPositionMs = positionMs
                player.currentBufferedPositionMs = bufferedPositionMs
                player.currentDurationMs = reportedDurationMs
                player.currentHasPrevious = currentHasPrevious
                player.currentHasNext = currentHasNext

                if (durationChanged) {
                    player.updateMetadata()
                }
                player.refreshState()
            }
        }

        // Play state and position are not part of the signature, so changing them alone sends no
        // new metadata.
        val signature = "$currentTitle|$currentSubtitle|$durationMs|$currentArtworkPath"
        if (signature == lastMetadataSignature) return
        lastMetadataSignature = signature

        // Metadata goes out without artwork first; the cover follows at once from the cache or
        // after a decode.
        PlaybackSessionManager.updateMetadata(currentTitle, currentSubtitle, null)

        currentArtworkPath?.takeIf { it.isNotBlank() }?.let { path ->
            if (path == cachedArtworkPath && cachedArtwork != null) {
                val artworkJpeg = compressArtwork(cachedArtwork!!)
                PlaybackSessionManager.updateMetadata(currentTitle, currentSubtitle, artworkJpeg)
            } else {
                artworkToken++
                val token = artworkToken
                imageLoadExecutor.execute {
                    val bitmap = decodeArtwork(path)
                    // The cache is filled even for a superseded request, so a later switch back to
                    // this path can reuse the bitmap without decoding it again. It is filled on the
                    // main thread, which reads the path and bitmap as one pair.
                    if (bitmap != null) {
                        mainHandler.post {
                            cachedArtworkPath = path
                            cachedArtwork = bitmap
                        }
                    }
                    // 只有最新一次请求的封面才会推送到会话和通知
                    if (bitmap != null && token == artworkToken) {
                        val artworkJpeg = compressArtwork(bitmap)
                        mainHandler.post {
                            // Checked again on the main thread because a newer request can raise
                            // the token after the worker's check but before this post runs.
                            if (token == artworkToken) {
                                PlaybackSessionManager.updateMetadata(currentTitle, currentSubtitle, artworkJpeg)
                                if (isForegroundStarted) {
                                    notificationManager?.notify(NOTIFICATION_ID, buildNotification())
                                }
                            }
                        }
                    }
                }
            }
        } ?: run {
            // With no artwork path the cache is dropped, so the notification shows no large icon.
            cachedArtworkPath = null
            cachedArtwork = null
        }
    }

    /**
     * Any exception, such as a missing asset or unreadable file, gives null, as does a file that
     * BitmapFactory cannot decode.
     */
    private fun decodeArtwork(path: String?): Bitmap? {
        if (path.isNullOrBlank()) return null
        return try {
            if (path.startsWith(FLUTTER_ASSET_PREFIX)) {
                val assetKey = "flutter_assets/${path.removePrefix(FLUTTER_ASSET_PREFIX)}"
                assets.open(assetKey).use { BitmapFactory.decodeStream(it) }
            } else {
                BitmapFactory.decodeFile(path)
            }
        } catch (e: Throwable) {
            null
        }
    }

    private fun compressArtwork(source: Bitmap): ByteArray? {
        // 缩放到最长边不超过 512 后压缩为 JPEG
        val limit = 512
        // 1024x768 gives ratio 0.5 and is scaled to 512x384; 300x200 gives a ratio above 1 and is
        // compressed unscaled at JPEG quality 80.
        val ratio = limit / maxOf(source.width, source.height).toFloat()
        var bmp = source
        if (ratio < 1f) {
            val w = (source.width * ratio).toInt().coerceAtLeast(1)
            val h = (source.height * ratio).toInt().coerceAtLeast(1)
            bmp = Bitmap.createScaledBitmap(source, w, h, true)
        }
        val out = java.io.ByteArrayOutputStream()
        return if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, out)) out.toByteArray() else null
    }
    override fun onCreate() {
        super.onCreate()
        instance = this
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The session is initialised before any onStartCommand can run updateMediaSession or build
        // a notification that uses its token.
        PlaybackSessionManager.initSession()
        ensureChannel()
    }
    override fun onDestroy() {
        // Cleared first so main-thread posts still pending from an artwork job skip their notify
        // call.
        isForegroundStarted = false
        imageLoadExecutor.shutdownNow()
        cachedArtwork = null
        cachedArtworkPath = null

        instance = null
        // The session and player shared through PlaybackSessionManager are released and nulled, so
        // later calls find no player.
        PlaybackSessionManager.mediaSession?.release()
        PlaybackSessionManager.mediaSession = null
        PlaybackSessionManager.currentPlayer?.release()
        PlaybackSessionManager.currentPlayer = null

        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
}
