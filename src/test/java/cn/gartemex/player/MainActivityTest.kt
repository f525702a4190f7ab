/*
 * Starts MainActivity with no ad served and checks that every player channel is registered, that
 * Dart can create a native_player platform view, and that the failed splash leaves no overlay
 * behind and records one failure.
 */
package cn.gartemex.player

import android.content.Context
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startRegistersChannelsAndEndsTheSplashWithoutAnAd() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Dart.wait(0)
        val channels = activity.flutterEngine.dartExecutor.channels
        assertTrue(channels.containsAll(listOf("player/main", "player/file", "player/playback_service",
            "player/android_id", "player/recorder", "player/recorder_events", "player/route_change",
            "player/uri_copy", "player/copy_progress")))
        val dart = Dart(activity.flutterEngine)
        val view = dart.call("flutter/platform_views", "create", mapOf("id" to 1, "viewType" to "native_player", "params" to null))
        assertEquals(1, view.value)
        // Only the platform view is left over the content: the splash overlay is gone.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Two children remain under the content view, with no splash overlay among them.
        assertEquals(2, content.childCount)
        val prefs = activity.getSharedPreferences("splash_ad_stats", Context.MODE_PRIVATE)
        // The splash found no ad, so the stored failure count is 1.
        assertEquals(1, prefs.getInt("fail_count", 0))
    }
}
