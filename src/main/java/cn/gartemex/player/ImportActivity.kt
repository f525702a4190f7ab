/*
 * Gathers content URIs from VIEW, SEND and SEND_MULTIPLE intents into importUris, both when the
 * activity is created and for each new intent, and delivers them to Dart over the player/import
 * event channel. onNewIntent delivers right away only while eventSink is set; otherwise the URIs
 * stay queued until sendUrisToFlutter runs.
 */
package cn.gartemex.player

import android.content.Intent
import android.net.Uri
import androidx.core.content.IntentCompat
import app.playback.EventStreamHandler
import app.playback.UriCopier
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel

/** Receives audio and video that other apps open or share, and hands their URIs to Dart. */
class ImportActivity : FlutterActivity() {
    var eventSink: EventChannel.EventSink? = null
    val importUris = mutableListOf<String>()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        collectUris(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent.
        setIntent(intent)
        collectUris(intent)
        if (eventSink != null && importUris.isNotEmpty()) sendUrisToFlutter()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, "player/import")
            .setStreamHandler(EventStreamHandler(this))
        UriCopier.register(this, flutterEngine)
    }

    /** Sends the gathered URIs as one list and clears them. */
    fun sendUrisToFlutter() {
        // Sends a copy, so clearing importUris afterwards does not empty the list Dart receives;
        // with no sink the URIs are still cleared and are lost.
        eventSink?.success(ArrayList(importUris))
        importUris.clear()
    }

    private fun collectUris(intent: Intent?) {
        when (intent?.action) {
            // A VIEW intent with no data adds nothing, and intents with other actions are ignored.
            Intent.ACTION_VIEW -> intent.data?.let { importUris.add(it.toString()) }
            Intent.ACTION_SEND -> IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                ?.let { importUris.add(it.toString()) }
            Intent.ACTION_SEND_MULTIPLE -> IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                ?.forEach { importUris.add(it.toString()) }
        }
    }
}
