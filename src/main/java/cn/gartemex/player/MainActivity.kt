/*
 * Hosts the Flutter UI and connects the native side to it. onCreate sets the shared app contexts,
 * starts orientation tracking, registers a noisy-audio receiver, shows a splash ad overlay and
 * queues the rewarded ad preload until the ad SDK has started. configureFlutterEngine registers
 * method channels served by RecordingChannelHandler instances, each given a kind, together with
 * the recorder and route-change event channels and the native_player view factory. The folder-pick
 * and recording-permission flows store a pending result in a shared object, which onActivityResult
 * or onRequestPermissionsResult answers later.
 */
package cn.gartemex.player

import Tasks.DispatchRunnable
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import android.widget.FrameLayout
import app.playback.BackgroundPlaybackState
import app.playback.BecomingNoisyReceiver
import app.playback.ChannelDispatcher
import app.playback.ConnectivityProbe
import app.playback.NativePlayerViewFactory
import app.playback.OrientationMarkers
import app.playback.PlaybackServiceLauncher
import app.playback.PlaybackSessionManager
import app.playback.RecorderEvents
import app.playback.RecordingChannelHandler
import app.playback.RewardAdManager
import app.playback.SplashAdHolder
import app.playback.SplashAdListener
import app.playback.UriCopier
import app.playback.WindowInsetsHandler
import app.playback.hasAgreedPrivacy
import app.playback.isCapabilityEnabled
import com.qq.e.ads.splash.SplashAD
import folder.FolderRequest
import folder.FolderScanner
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import recording.recorder.AudioRecorder

class MainActivity : FlutterActivity() {
    val rewardManager = RewardAdManager()
    var splashHolder: SplashAdHolder? = null
    /**
     * Registered in onCreate and unregistered in onDestroy, independently of the session manager's
     * receiver, which follows the route_change stream.
     */
    private val noisyReceiver = BecomingNoisyReceiver(1)

    /** While Dart listens on player/route_change, the session manager's route listeners are registered. */
    private val routeChangeHandler = object : EventChannel.StreamHandler {
        // The sink is set before the callbacks are registered, so events that arrive at once have
        // somewhere to go; the receiver gets both becoming-noisy and headset-plug broadcasts.
        override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
            PlaybackSessionManager.eventSink = events
            audioManager().registerAudioDeviceCallback(PlaybackSessionManager.audioDeviceCallback, null)
            val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            filter.addAction(AudioManager.ACTION_HEADSET_PLUG)
            registerReceiver(PlaybackSessionManager.becomingNoisyReceiver, filter, RECEIVER_EXPORTED)
        }

        // Must follow an onListen, because unregisterReceiver throws IllegalArgumentException for
        // a receiver that is not registered.
        override fun onCancel(arguments: Any?) {
            audioManager().unregisterAudioDeviceCallback(PlaybackSessionManager.audioDeviceCallback)
            unregisterReceiver(PlaybackSessionManager.becomingNoisyReceiver)
            PlaybackSessionManager.eventSink = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which creates and configures the Flutter engine, so the
        // channel handlers already find these contexts in place.
        AudioRecorder.appContext = applicationContext
        PlaybackSessionManager.appContext = applicationContext
        super.onCreate(savedInstanceState)
        WindowInsetsHandler(this)
        // This activity is kept by the single OrientationMarkers instance, which
        // onConfigurationChanged refreshes.
        OrientationMarkers.instance = OrientationMarkers().also {
            it.activity = this
            it.updateOrientation(this)
        }
        registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), RECEIVER_EXPORTED)
        // Called after super.onCreate has set the Flutter content view, so the overlay is stacked
        // above it.
        showSplash()
        // The rewarded ad preloads once the SDK has started.
        val ads = (application as AppApplication).adSdkInitializer
        ads.rewardManager = rewardManager
        // Added while holding the list's own monitor, because the list belongs to the
        // application-wide initializer.
        synchronized(ads.pendingCallbacks) {
            ads.pendingCallbacks.add { RewardAdManager.loadAd(rewardManager, this) }
        }
        // If the SDK has already started, no start callback will come to flush the queue, so it is
        // flushed here; otherwise SdkStartListener.onStartSuccess flushes it.
        if (ads.initialized) ads.flushPendingCallbacks()
    }

    /** The splash ad shows over the content; proceedToMain removes the overlay. */
    private fun showSplash() {
        val overlay = FrameLayout(this)
        // MATCH_PARENT on both axes makes the overlay cover the whole window until proceedToMain
        // removes it.
        addContentView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val holder = SplashAdHolder(this)
        holder.container = overlay
        splashHolder = holder
        (application as AppApplication).adSdkInitializer.splashManager = holder
        holder.splashAd = SplashAD(this, "YOUR_SPLASH_POS_ID", SplashAdListener(holder, this), 0)
        holder.splashAd?.fetchFullScreenAdOnly()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, "player/main")
            .setMethodCallHandler(RecordingChannelHandler(this, RecordingChannelHandler.KIND_MAIN))
        MethodChannel(messenger, "player/file")
            .setMethodCallHandler(RecordingChannelHandler(this, RecordingChannelHandler.KIND_FILE))
        ChannelDispatcher.methodChannel = MethodChannel(messenger, "player/playback_service").also {
            it.setMethodCallHandler(RecordingChannelHandler(this, RecordingChannelHandler.KIND_PLAYBACK_SERVICE))
        }
        MethodChannel(messenger, "player/android_id")
            .setMethodCallHandler(RecordingChannelHandler(this, RecordingChannelHandler.KIND_ANDROID_ID))
        MethodChannel(messenger, "player/recorder")
            .setMethodCallHandler(RecordingChannelHandler(this, KIND_RECORDER))
        // RecorderEvents is a singleton, so when a new engine starts listening, its sink replaces
        // the previous one.
        EventChannel(messenger, "player/recorder_events").setStreamHandler(RecorderEvents)
        EventChannel(messenger, "player/route_change").setStreamHandler(routeChangeHandler)
        UriCopier.register(this, flutterEngine)
        flutterEngine.platformViewsController.registry
            .registerViewFactory("native_player", NativePlayerViewFactory(messenger))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        OrientationMarkers.instance?.updateOrientation(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers true only when the first grant result is granted, so an empty grantResults array
        // answers false; clearing eventResult makes sure each request is answered once.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            RecorderEvents.eventResult?.success(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
            RecorderEvents.eventResult = null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For this request code, FolderScanner's request and active flag are cleared on every
        // result, a cancel included.
        if (requestCode != REQUEST_PICK_FOLDER) return
        val request = FolderScanner.request
        FolderScanner.request = null
        FolderScanner.active = false
        val treeUri = data?.data
        // A cancelled pick answers null.
        request?.result?.success(
            if (resultCode == RESULT_OK && treeUri != null) FolderScanner.listFolder(this, treeUri) else null
        )
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, mirroring onCreate; the route_change receiver is
        // managed by its own stream handler.
        unregisterReceiver(noisyReceiver)
        super.onDestroy()
    }

    private fun audioManager() = getSystemService(Context.AUDIO_SERVICE) as AudioManager

    companion object {
        private const val KIND_RECORDER = 4
        const val REQUEST_RECORD_AUDIO = 2001
        const val REQUEST_PICK_FOLDER = 2002

        @JvmStatic
        fun handleMainChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "showRewardAd" -> {
                    val manager = activity.rewardManager
                    // The result is kept in the manager to be answered later, and the three flags
                    // are reset so state from an earlier show does not carry over.
                    manager.pendingResult = result
                    manager.finished = false
                    manager.rewarded = false
                    if (manager.loaded && manager.rewardVideoAd?.isValid() == true) {
                        manager.rewardVideoAd?.showAD(activity)
                    } else {
                        // The listener shows the ad when it loads; without one in 15 s the answer is not ready.
                        manager.retryScheduled = true
                        // cancelRetry runs before retryTask is replaced, so it still sees the
                        // previous timeout task.
                        manager.cancelRetry()
                        val timeout = DispatchRunnable(manager, 12)
                        manager.retryTask = timeout
                        manager.handler.postDelayed(timeout, 15_000)
                        RewardAdManager.loadAd(manager, activity)
                    }
                }
                "agreePrivacy" -> {
                    // Stores the agreed policy version; a missing version argument stores 0, and a
                    // fractional one is truncated, so 2.7 stores 2.
                    activity.getSharedPreferences("privacy_policy_prefs", Context.MODE_PRIVATE).edit()
                        .putInt("privacy_agreed_version", call.argument<Number>("version")?.toInt() ?: 0)
                        .apply()
                    result.success(null)
                }
                "hasAgreedPrivacy" -> result.success(hasAgreedPrivacy(activity))
                "checkNetwork" -> ConnectivityProbe.executor.execute(
                    DispatchRunnable({ online: Boolean -> result.success(online) }, 15)
                )
                "isCapabilityEnabled" -> result.success(isCapabilityEnabled(activity))
                else -> result.notImplemented()
            }
        }

        @JvmStatic
        fun handleFileCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "pickFolder" -> {
                    // Only one pick is tracked at a time: a second pickFolder before the first
                    // returns replaces the stored request, and the first result is never answered.
                    FolderScanner.request = FolderRequest(result)
                    FolderScanner.active = true
                    @Suppress("DEPRECATION")
                    activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_PICK_FOLDER)
                }
                else -> result.notImplemented()
            }
        }

        @JvmStatic
        fun handlePlaybackServiceCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "updateState" -> {
                    // A missing title becomes an empty string and missing flags become false;
                    // missing positions stay null, and present ones are truncated to Int, so
                    // 90061.5 becomes 90061.
                    PlaybackServiceLauncher.publishState(
                        activity,
                        BackgroundPlaybackState(
                            title = call.argument<String>("title") ?: "",
                            subtitle = call.argument<String>("subtitle"),
                            artworkPath = call.argument<String>("artworkPath"),
                            isPlaying = call.argument<Boolean>("isPlaying") ?: false,
                            hasPrevious = call.argument<Boolean>("hasPrevious") ?: false,
                            hasNext = call.argument<Boolean>("hasNext") ?: false,
                            positionMs = call.argument<Number>("positionMs")?.toInt(),
                            durationMs = call.argument<Number>("durationMs")?.toInt(),
                        ),
                    )
                    result.success(null)
                }
                "stop" -> {
                    activity.stopService(Intent(activity, PlaybackForegroundService::class.java))
                    // Answers null whether or not the service was running.
                    result.success(null)
                }
                "requestAudioFocus" -> {
                    val manager = activity.audioManager()
                    // Asks for lasting gain for music playback; the manager and the request are
                    // stored so that abandonAudioFocus can release the same request.
                    val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                        )
                        .setOnAudioFocusChangeListener(PlaybackSessionManager.audioFocusChangeListener)
                        .build()
                    PlaybackSessionManager.audioManager = manager
                    PlaybackSessionManager.audioFocusRequest = request
                    // Only AUDIOFOCUS_REQUEST_GRANTED answers true; every other outcome answers
                    // false.
                    result.success(manager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                }
                "abandonAudioFocus" -> {
                    // With no stored request this only answers null; the request is cleared in
                    // either case, so calling it again does nothing more.
                    val request = PlaybackSessionManager.audioFocusRequest
                    if (request != null) PlaybackSessionManager.audioManager?.abandonAudioFocusRequest(request)
                    PlaybackSessionManager.audioFocusRequest = null
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }

        @JvmStatic
        fun handleAndroidIdCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "getAndroidId" -> result.success(
                    Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
                )
                else -> result.notImplemented()
            }
        }
    }
}
