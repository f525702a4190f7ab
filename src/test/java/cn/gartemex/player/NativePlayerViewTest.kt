/*
 * Creates the native_player platform view through the Flutter platform_views channel, drives it
 * with commands on native_player_1, and checks the state calls the view sends back. view() builds
 * the activity and the view with the given creation parameters; states() collects each state map
 * in order, names() collapses repeated states, and waitFor() polls until the latest state matches.
 * The tests cover a full play to the end, commands sent before the player is ready, a missing
 * file, and silence after dispose.
 */
package cn.gartemex.player

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativePlayerViewTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dart: Dart
    /**
     * View id 1 from view() gives this channel name.
     */
    private val ch = "native_player_1"

    /** A 1 s 16-bit PCM mono WAV at 8000 Hz. */
    private fun wav(): String {
        // 8000 samples per second times 2 bytes per mono sample is 16000 bytes for one second, so
        // the player should report 1000 ms.
        val data = 16000
        val b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        return tmp.newFile("a.wav").apply { writeBytes(b.array()) }.path
    }

    private fun view(params: Map<String, Any?>) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = Dart(activity.flutterEngine)
        assertEquals(1, dart.call("flutter/platform_views", "create",
            mapOf("id" to 1, "viewType" to "native_player", "params" to params)).value)
        Dart.wait(0)
    }

    private fun states() = dart.calls(ch).filter { it.method == "state" }.map { it.arguments as Map<*, *> }
    /**
     * Drops consecutive repeats, so LOADING, LOADING, READY becomes LOADING, READY.
     */
    private fun names() = states().map { it["state"] }.fold(listOf<Any?>()) { l, s -> if (l.lastOrNull() == s) l else l + s }
    /**
     * Polls for up to 10 s until the last state sent has this name.
     */
    private fun waitFor(state: String) = Dart.wait(10_000) { states().lastOrNull()?.get("state") == state }

    @Test
    fun viewCreatedWithAFileLoadsPausedPlaysToTheEndAndSeeksBackPaused() {
        view(mapOf("filePath" to wav(), "autoplay" to false, "loop" to false, "volume" to 1.0, "rate" to 1.0,
            "skipEnterAnimation" to true))
        waitFor("PAUSED")
        assertEquals(listOf("LOADING", "READY", "PAUSED"), names())
        assertEquals(1000, states().last()["durationMs"])
        assertEquals(true, states().last()["isInitialized"])
        assertTrue(dart.call(ch, "play").done)
        waitFor("ENDED")
        assertEquals(true, states().last()["completed"])
        dart.call(ch, "seekTo", mapOf("positionMs" to 500))
        waitFor("PAUSED")
        assertEquals(500, states().last()["positionMs"])
    }

    @Test
    fun commandsBeforeReadyAreCoalescedAndRunAtReady() {
        // The view starts with no source; the commands below are sent before it is ready.
        view(mapOf("autoplay" to false))
        dart.call(ch, "setSource", mapOf("filePath" to wav()))
        dart.call(ch, "seekTo", mapOf("positionMs" to 200))
        dart.call(ch, "pause")
        dart.call(ch, "seekTo", mapOf("positionMs" to 300))
        dart.call(ch, "play")
        waitFor("ENDED")
        // Only the last seek ran, and only the play: nothing PAUSED between READY and the end.
        assertFalse(states().any { it["positionMs"] == 200 })
        assertTrue(states().any { it["positionMs"] == 300 })
        val after = names().dropWhile { it != "READY" }
        assertTrue(after.toString(), "PLAYING" in after && "PAUSED" !in after && after.last() == "ENDED")
    }

    @Test
    fun missingFileEndsInErrorWithItsText() {
        view(mapOf("autoplay" to false))
        dart.call(ch, "setSource", mapOf("filePath" to File(tmp.root, "none.wav").path))
        // Waits up to 15 s for an ERROR state, then 100 ms more so any later state would show as
        // the last one.
        Dart.wait(15_000) { states().any { it["state"] == "ERROR" } }
        Dart.wait(100)
        assertEquals("ERROR", states().last()["state"])
        assertNotNull(states().last()["error"])
    }

    @Test
    fun noStateAfterDispose() {
        view(mapOf("filePath" to wav(), "autoplay" to true))
        waitFor("PLAYING")
        // Dart may send dispose right behind a command, before the state it caused goes out.
        dart.call(ch, "pause")
        dart.call(ch, "dispose")
        // Counts the states sent so far; the count must not grow in the 1.5 s after dispose.
        val sent = states().size
        Dart.wait(1500)
        assertEquals(sent, states().size)
    }
}
