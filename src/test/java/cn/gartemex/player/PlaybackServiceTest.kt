/*
 * Checks the media notification and MediaSession kept by PlaybackForegroundService and
 * PlaybackSessionManager, as driven by updateState calls from Dart on player/playback_service. An
 * updateState asks Android to start the service; startService() then builds it with that exact
 * intent, as the system would. Notification actions, media buttons and MediaController commands
 * must come back to Dart as calls named next, previous, pause and seek. After a seek, positions
 * from Dart are held for two seconds before the notification is rebuilt. tearDown destroys any
 * service a test created so that no session outlives the test.
 */
package cn.gartemex.player

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.KeyEvent
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import app.playback.PlaybackSessionManager
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by startService or directly by a test, so that tearDown can destroy it.
     */
    private var service: ServiceController<PlaybackForegroundService>? = null

    /**
     * The base state has positionMs above durationMs; the notification shows 120000 of 120000, so
     * its progress stops at the duration. Extra pairs replace the base values with the same key.
     */
    private fun state(vararg extra: Pair<String, Any?>) = mapOf<String, Any?>("title" to "Song A",
        "subtitle" to "Artist", "isPlaying" to true, "hasPrevious" to false, "hasNext" to true,
        "positionMs" to 125000, "durationMs" to 120000) + extra

    /** Starts the service with the intent that the app asked Android to start, as the system would. */
    private fun startService(): ServiceController<PlaybackForegroundService> {
        // Takes the intent that updateState asked Android to start and checks that it targets the
        // service.
        val intent = shadowOf(app).nextStartedService
        assertEquals(PlaybackForegroundService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(PlaybackForegroundService::class.java, intent).create().startCommand(0, 1)
            .also { service = it }
    }

    private fun notification(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(41021)

    private fun progress(n: Notification = notification()) =
        n.extras.getInt(Notification.EXTRA_PROGRESS) to n.extras.getInt(Notification.EXTRA_PROGRESS_MAX)

    @After
    fun tearDown() {
        service?.destroy()
    }

    @Test
    fun updateStateShowsTheNotificationAndItsActionsReachDart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = Dart(activity.flutterEngine)
        val png = File.createTempFile("art", ".png").apply { deleteOnExit() }
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The artwork is an 8 by 8 PNG written to a temp file and passed by path.
        dart.call("player/playback_service", "updateState", state("artworkPath" to png.path))
        val controller = startService()
        val player = PlaybackSessionManager.currentPlayer!!
        // Waits up to 5 s until the session's metadata carries the artwork bytes.
        Dart.wait(5000) { player.mediaMetadata.artworkData != null }

        val n = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("Song A", n.extras.getString(Notification.EXTRA_TITLE))
        // With hasPrevious false, isPlaying true and hasNext true, the actions are exactly Pause
        // and Next.
        assertEquals(listOf("Pause", "Next"), n.actions.map { it.title })
        assertEquals(120000 to 120000, progress(n))
        assertNotNull(notification().getLargeIcon())
        assertEquals("Song A", player.mediaMetadata.title)
        assertEquals("Artist", player.mediaMetadata.artist)

        // The Next action, then a play/pause media button while playing.
        controller.withIntent(shadowOf(n.actions[1].actionIntent).savedIntent).startCommand(0, 2)
        controller.withIntent(Intent(Intent.ACTION_MEDIA_BUTTON)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)))
            .startCommand(0, 3)
        Dart.wait(0)
        // Both reach Dart in order: next from the action, and pause because the state was playing.
        assertEquals(listOf("next", "pause"), dart.calls("player/playback_service").map { it.method })

        dart.call("player/playback_service", "stop")
        // stop on the channel asks Android to stop the service.
        assertEquals(PlaybackForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aControllerDrivesTheSessionAndASeekHoldsThePosition() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = Dart(activity.flutterEngine)
        dart.call("player/playback_service", "updateState", state())
        startService()
        val future = MediaController.Builder(app, PlaybackSessionManager.mediaSession!!.token).buildAsync()
        // The controller connects asynchronously; waits up to 5 s for the future.
        Dart.wait(5000) { future.isDone }
        val controller = future.get()
        assertTrue(controller.isPlaying)
        assertEquals(120000L, controller.duration)
        assertEquals("Song A", controller.mediaMetadata.title)
        assertEquals("Artist", controller.mediaMetadata.artist)
        // The available commands follow hasNext true and hasPrevious false from the state.
        assertTrue(controller.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT))
        assertFalse(controller.isCommandAvailable(Player.COMMAND_SEEK_TO_PREVIOUS))

        controller.pause()
        controller.seekToNext()
        controller.seekTo(30000)
        Dart.wait(0)
        val sent = dart.calls("player/playback_service")
        assertEquals(listOf("pause", "next", "seek"), sent.map { it.method })
        // The seek call carries the target position as a Long under value.
        assertEquals(30000L, sent[2].argument<Long>("value"))

        // Positions from Dart are held during the scrub; 2 s after the seek the notification is rebuilt.
        dart.call("player/playback_service", "updateState", state("positionMs" to 1000))
        Dart.wait(0)
        val held = notification()
        // The update from Dart with 1000 ms is held back: progress still shows the seek target of
        // 30000.
        assertEquals(30000 to 120000, progress(held))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999))
        // At 1999 ms the notification is the same object; at 2000 ms it is rebuilt.
        assertSame(held, notification())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertNotSame(held, notification())
        dart.call("player/playback_service", "updateState", state("positionMs" to 1000, "hasPrevious" to true))
        Dart.wait(0)
        // Once the hold has passed, the position from Dart, 1000 ms, is shown.
        assertEquals(1000 to 120000, progress())
        controller.seekToPrevious()
        Dart.wait(0)
        assertEquals("previous", dart.calls("player/playback_service").last().method)
        controller.release()
    }

    @Test
    fun blankSubtitleNoDurationSwipeAndAMediaButtonWithoutState() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = Dart(activity.flutterEngine)
        dart.call("player/playback_service", "updateState", state("subtitle" to " ", "durationMs" to null))
        val controller = startService()
        // A blank subtitle falls back to this text, and a null duration gives an indeterminate
        // progress bar.
        assertEquals("Playing in background", notification().extras.getString(Notification.EXTRA_TEXT))
        assertTrue(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE))
        dart.call("player/playback_service", "updateState", state("subtitle" to ""))
        // An empty subtitle gets the same fallback as a blank one.
        assertEquals("Playing in background", notification().extras.getString(Notification.EXTRA_TEXT))

        // Swiping the notification away fires its delete intent, which stops the service.
        controller.withIntent(shadowOf(notification().deleteIntent).savedIntent).startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()

        val button = Intent(Intent.ACTION_MEDIA_BUTTON)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
        // A service started only by a media button, with no state sent first, stops itself and
        // never posts a foreground notification.
        service = Robolectric.buildService(PlaybackForegroundService::class.java, button).create().startCommand(0, 1)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        assertNull(shadowOf(service!!.get()).lastForegroundNotification)
    }
}
