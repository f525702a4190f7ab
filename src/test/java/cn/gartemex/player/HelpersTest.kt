/*
 * Checks helpers that need little setup: the Android id channel, window insets handling, the
 * landscape marker files written on rotation, ItemDismissAction's fade and callback, and small
 * utilities (DeepEquals, count, CommonUtils, plusUInt, DispatchRunnable). The tests build on
 * MainActivity only where a context or a real window is needed.
 */
package cn.gartemex.player

import Tasks.DispatchRunnable
import android.provider.Settings
import android.view.Surface
import android.view.View
import android.view.WindowInsets
import app.text.CommonUtils
import com.lorradex.dismiss.ItemDismissAction
import com.lorradex.ui.UiNode
import com.lorradex.view.AnimatedNode
import java.io.File
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.util.count
import ui.util.plusUInt
import util.DeepEquals

/** Android id, orientation markers, insets, the dismiss action, helpers and DispatchRunnable. */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun androidIdAndInsetsConsumedAtTheDecorView() {
        val activity = start()
        // Writes the id into the emulated secure settings, then reads it back through the channel.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", Dart(activity.flutterEngine).call("player/android_id", "getAndroidId").value)
        val insets = WindowInsets.Builder().build()
        // Even an empty insets object comes back consumed once dispatched at the decor view.
        assertTrue(activity.window.decorView.dispatchApplyWindowInsets(insets).isConsumed)
    }

    @Test
    fun orientationMarkersFollowTheRotationAndStayWhileAPhoneIsUpsideDown() {
        val activity = start()
        // Sets the display rotation, calls onConfigurationChanged directly, and reports whether
        // each marker file exists in cacheDir.
        fun rotate(rotation: Int): List<Boolean> {
            shadowOf(activity.windowManager.defaultDisplay).setRotation(rotation)
            activity.onConfigurationChanged(activity.resources.configuration)
            return listOf("landscape", "landscape_left").map { File(activity.cacheDir, it).exists() }
        }
        assertEquals(listOf(true, true), rotate(Surface.ROTATION_90))
        // At 180 degrees both markers keep the values from 90 degrees instead of being cleared;
        // only 270 and 0 change them.
        assertEquals(listOf(true, true), rotate(Surface.ROTATION_180))
        assertEquals(listOf(true, false), rotate(Surface.ROTATION_270))
        assertEquals(listOf(false, false), rotate(Surface.ROTATION_0))
    }

    @Test
    fun dismissByIdAnimatesTheNodeAndReportsOnceWhenTheAnimationEnds() {
        // The activity is built but never set up; it serves only as the View's context.
        val view = View(Robolectric.buildActivity(MainActivity::class.java).get())
        val root = UiNode("root", null)
        val list = UiNode("list", root)
        AnimatedNode("x", list, view)
        val completed = mutableListOf<String>()
        val action = ItemDismissAction(list, "dismiss-1") { completed += it }
        // An id with no matching node does nothing: no animation runs and the callback is not
        // called.
        action.params = mapOf("id" to "nope")
        action.dismissById()
        action.params = mapOf("id" to "x")
        action.dismissById()
        assertTrue(completed.isEmpty())
        // After 500 ms the fade has ended with alpha 0 and the callback has run once with the
        // action's own id.
        Dart.wait(500)
        assertEquals(0f, view.alpha)
        assertEquals(listOf("dismiss-1"), completed)
    }

    @Test
    fun helpersAnswerAsTheirCommentsSay() {
        // deepEquals compares nested arrays, lists and maps by content, and treats different
        // sizes, different keys or different primitive array types as unequal.
        assertTrue(DeepEquals.deepEquals(arrayOf(intArrayOf(1), listOf(mapOf("a" to byteArrayOf(2)))),
            arrayOf(intArrayOf(1), listOf(mapOf("a" to byteArrayOf(2))))))
        assertFalse(DeepEquals.deepEquals(listOf(1, 2), listOf(1)))
        assertFalse(DeepEquals.deepEquals(mapOf("a" to 1), mapOf("b" to 1)))
        assertFalse(DeepEquals.deepEquals(intArrayOf(1), longArrayOf(1)))
        assertTrue(DeepEquals.deepEquals(listOf(floatArrayOf(1f), shortArrayOf(2), charArrayOf('c'), booleanArrayOf(true)),
            listOf(floatArrayOf(1f), shortArrayOf(2), charArrayOf('c'), booleanArrayOf(true))))
        assertEquals(2, count("a1b2", "", { it.isDigit() }, ""))
        // Index 1 from the end of a, b, c gives c, so counting from the end starts at 1.
        assertEquals("c", CommonUtils.getFromEnd(listOf("a", "b", "c"), 1))
        assertEquals(-2L, CommonUtils.multiplyUnsigned(-1, 2))
        assertEquals(4u, plusUInt(5u, -1))
    }

    @Test
    fun dispatchRunnableRunsCallbacksInOrder() {
        val order = mutableListOf<Int>()
        val ref = Ref.ObjectRef<Iterable<() -> Unit>>()
        ref.element = listOf({ order += 1 }, { order += 2 }, { order += 3 })
        // The Ref form runs each callback in list order; the Task form runs its single task, so
        // order ends as 1, 2, 3, 4.
        DispatchRunnable(ref, 11).run()
        DispatchRunnable(com.sdk.task.Task { order += 4 }, 0).run()
        assertEquals(listOf(1, 2, 3, 4), order)
    }
}
