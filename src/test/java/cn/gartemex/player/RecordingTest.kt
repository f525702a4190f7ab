/*
 * Drives MainActivity under Robolectric with the Dart helper standing in for the Flutter side. The
 * tests call methods on the player/recorder and player/playback_service channels, listen to event
 * channels, and check the replies, the emitted events and the files left on disk. The recording
 * tests walk the start, stop and cancel path and the cases where a stop keeps no file. Other tests
 * cover the microphone permission request, route-change events and audio focus.
 * AudioRecorder.recorder is static state that the tests read through Robolectric's shadow and even
 * replace, so it is cleared after each test.
 */
package cn.gartemex.player

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaRecorder
import app.playback.PlaybackSessionManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import recording.recorder.AudioRecorder

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * JUnit makes a fresh instance for each test, so every test gets its own set-up activity,
     * engine and reply list.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val replies = mutableListOf<String>()
    /**
     * Every message the app sends to the Dart side lands here as a string; the permission test
     * counts the replies among them.
     */
    private val dart = Dart(activity.flutterEngine) { replies.add(it) }
    private val rec = "player/recorder"
    private val recEvents = "player/recorder_events"
    private val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * The recorder is static, so a test that leaves one behind, or swaps in its own, would leak it
     * into the next test.
     */
    @After fun clear() { AudioRecorder.recorder = null }

    /**
     * A failed start has no String value, so the cast throws and the test fails at the call site.
     */
    private fun start(dir: File) = dart.call(rec, "start", mapOf("directory" to dir.path)).value as String

    /** The microphone: writes bytes where the recorder was told to write. */
    private fun mic(bytes: ByteArray) = File(shadowOf(AudioRecorder.recorder).outputPath).writeBytes(bytes)

    private fun broadcast(intent: Intent) { activity.sendBroadcast(intent); Dart.wait(0) }

    @Test
    fun recordsToAnM4aAndRejectsBadStarts() {
        dart.listen(recEvents)
        val dir = tmp.newFolder()
        // With no directory argument, start is rejected, and the error code is the first element
        // of the error.
        assertEquals("INVALID_ARGS", dart.call(rec, "start", emptyMap<String, Any>()).error!![0])
        val path = start(dir)
        assertTrue(path.startsWith(dir.path) && path.endsWith(".m4a"))
        assertEquals("ALREADY_RECORDING", dart.call(rec, "start", mapOf("directory" to dir.path)).error!![0])
        assertEquals(true, dart.call(rec, "isRecording").value)
        // The bytes run 0..127, then -128..-1, repeating every 256, so a copy that drops or
        // reorders bytes fails the array comparison below.
        val bytes = ByteArray(2048) { it.toByte() }
        mic(bytes)
        // Waiting 200 ms keeps the recording past the 100 ms minimum, below which stop discards
        // it.
        Dart.wait(200)
        assertEquals(path, dart.call(rec, "stop").value)
        assertArrayEquals(bytes, File(path).readBytes())
        assertEquals(false, dart.call(rec, "isRecording").value)
        start(dir)
        mic(bytes)
        dart.call(rec, "cancel")
        // Only the stopped recording stays in the folder; the cancelled one leaves no file.
        assertEquals(listOf(path), dir.listFiles()!!.filter { it.isFile }.map { it.path })
        // Recordings are written under .temp first, and neither the kept one nor the cancelled one
        // may remain there.
        assertEquals(emptyList<File>(), File(dir, ".temp").listFiles()!!.toList())
        assertEquals(listOf("recordingStarted", "recordingStopped", "recordingStarted", "recordingCancelled"),
            dart.events(recEvents).map { (it as Map<*, *>)["type"] })
        // The recordingStopped event, second in the list, carries the final path.
        assertEquals(path, (dart.events(recEvents)[1] as Map<*, *>)["path"])
    }

    @Test
    fun stopDiscardsShortFailedAndBlockedRecordingsAndReplacesAStaleFile() {
        dart.listen(recEvents)
        val dir = tmp.newFolder()
        val temp = File(dir, ".temp")
        // Under 100 ms.
        val short = start(dir)
        mic(ByteArray(2048))
        // Stopped at once, so the recording is shorter than 100 ms and stop yields null.
        assertNull(dart.call(rec, "stop").value)
        // stop() throws, as MediaRecorder does when it received no data.
        start(dir)
        mic(ByteArray(2048))
        // The replacement is installed after start, so the app's stop call reaches it and meets
        // the exception.
        AudioRecorder.recorder = object : MediaRecorder(activity) {
            override fun stop() { throw IllegalStateException("stop failed") }
        }
        // The 200 ms wait rules out the short-recording case, so only the failing stop can explain
        // the null.
        Dart.wait(200)
        assertNull(dart.call(rec, "stop").value)
        // A non-empty folder holds the final name: rename and copy both fail.
        val blocked = start(dir)
        mic(ByteArray(2048))
        // A directory holding a file now sits at the final path, so the temp file can be neither
        // renamed nor copied there.
        File(blocked, "x").apply { parentFile!!.mkdirs() }.writeText("x")
        Dart.wait(200)
        assertNull(dart.call(rec, "stop").value)
        assertFalse(File(short).exists())
        // All three discarded recordings left nothing behind in .temp.
        assertEquals(emptyList<File>(), temp.listFiles()!!.toList())
        // An old file at the final name gives way.
        val stale = start(dir)
        // A plain file already at the final path is overwritten, unlike the non-empty folder
        // above.
        File(stale).writeText("old")
        mic(byteArrayOf(1, 2, 3))
        Dart.wait(200)
        assertEquals(stale, dart.call(rec, "stop").value)
        assertArrayEquals(byteArrayOf(1, 2, 3), File(stale).readBytes())
        // Of the four stops, only this last one kept a file, and discarded stops send no
        // recordingStopped event.
        assertEquals(1, dart.events(recEvents).count { (it as Map<*, *>)["type"] == "recordingStopped" })
    }

    @Test
    fun noisyAudioDiscardsTheRecording() {
        dart.listen(recEvents)
        val dir = tmp.newFolder()
        val path = start(dir)
        mic(ByteArray(2048))
        // Read before the broadcast, because the interruption clears the recorder and its temp
        // file.
        val temp = AudioRecorder.tempFile!!
        broadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        assertNull(AudioRecorder.recorder)
        assertFalse(temp.exists() || File(path).exists())
        assertEquals(mapOf("type" to "recordingInterrupted", "reason" to "routeChange"), dart.events(recEvents).last())
    }

    /** The system's answer to the permission dialog, as Android delivers it (this also ends the dialog). */
    private fun answer(result: Int) = shadowOf(activity).run {
        // The permission names and results travel as intent extras, one entry each for
        // RECORD_AUDIO.
        receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(RECORD_AUDIO))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
    }

    @Test
    fun permissionIsAnsweredOnceForEachRequest() {
        val app = shadowOf(activity.application)
        // Already granted, the request is answered true at once and no dialog is started.
        app.grantPermissions(RECORD_AUDIO)
        assertEquals(true, dart.call(rec, "requestPermission").value)
        app.denyPermissions(RECORD_AUDIO)
        val first = dart.call(rec, "requestPermission")
        assertFalse(first.done)
        // Denied, the request waits for a dialog started with request code 2001.
        assertEquals(2001, shadowOf(activity).lastRequestedPermission.requestCode)
        // The waiting request is answered false; Android answers the new one at once (empty
        // results) while its dialog is up, and the dialog's late answer finds no one waiting.
        val second = dart.call(rec, "requestPermission")
        assertEquals(false, first.value)
        assertEquals(false, second.value)
        answer(PERMISSION_GRANTED)
        val third = dart.call(rec, "requestPermission")
        assertFalse(third.done)
        answer(PERMISSION_GRANTED)
        assertEquals(true, third.value)
        // Four requests were made and four replies sent; the grant to the superseded dialog added
        // none.
        assertEquals(4, replies.count { it.startsWith("reply $rec requestPermission") })
    }

    /** Registering the device callback reports the present devices as added (Android does so too): not counted. */
    private fun listenRoutes() { dart.listen("player/route_change"); Dart.wait(0); dart.received.clear() }

    /**
     * Each route event is reduced to a pair: its reason and its shouldPause flag.
     */
    private fun routes() = dart.events("player/route_change").map { (it as Map<*, *>)["reason"] to it["shouldPause"] }

    @Test
    fun routeChangesReachDartWhileItListens() {
        listenRoutes()
        // Expected order: noisy (pause), plug state 1 (connect, no pause), then plug state 0
        // (disconnect, pause).
        broadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        broadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1))
        broadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0))
        // Removing an external output asks for a pause, removing the speaker does not.
        val headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()
        val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
        // Passing false adds the devices without notifying callbacks, so no connect events arise;
        // the removals below pass true and do notify.
        shadowOf(audio).addOutputDevice(headset, false)
        shadowOf(audio).addOutputDevice(speaker, false)
        shadowOf(audio).removeOutputDevice(headset, true)
        shadowOf(audio).removeOutputDevice(speaker, true)
        // After cancelling, neither the noisy broadcast nor the headset add may produce an event.
        dart.cancel("player/route_change")
        broadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        shadowOf(audio).addOutputDevice(headset, true)
        Dart.wait(0)
        // A broadcast-driven event carries empty previous and current output lists.
        assertEquals(mapOf("type" to "routeChange", "reason" to "becoming_noisy", "shouldPause" to true,
            "previousOutputs" to emptyList<Int>(), "currentOutputs" to emptyList<Int>()),
            dart.events("player/route_change")[0])
        assertEquals(listOf("becoming_noisy" to true, "connect" to false, "disconnect" to true,
            "disconnect" to true, "disconnect" to false), routes())
    }

    @Test
    fun audioFocusIsRequestedForMediaAndAbandoned() {
        val ps = "player/playback_service"
        assertEquals(true, dart.call(ps, "requestAudioFocus").value)
        val asked = shadowOf(audio).lastAudioFocusRequest
        // The app keeps the request and listener it passed, so abandoning can hand back the same
        // request object.
        assertSame(PlaybackSessionManager.audioFocusRequest, asked.audioFocusRequest)
        assertSame(PlaybackSessionManager.audioFocusChangeListener, asked.listener)
        assertEquals(AudioAttributes.USAGE_MEDIA, asked.audioFocusRequest.audioAttributes.usage)
        assertEquals(null, dart.call(ps, "abandonAudioFocus").value)
        assertSame(asked.audioFocusRequest, shadowOf(audio).lastAbandonedAudioFocusRequest)
        // Abandoning also clears the stored request.
        assertNull(PlaybackSessionManager.audioFocusRequest)
    }
}
