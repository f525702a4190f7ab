/*
 * Drives MainActivity under Robolectric and checks the ad SDK start, the privacy agreement,
 * rewarded ads and the splash ad, through the Dart helper's replies on player/main and through app
 * state the test reads directly (shared preferences, rewardManager, splashHolder). Each test
 * builds a fresh activity with start(), which also drains the main looper once so work queued
 * during startup has run before any assertion. serveNoAds turns ad serving off after every test,
 * so a test that switches it on does not change the next one.
 */
package cn.gartemex.player

import android.content.Context
import android.view.ViewGroup
import app.playback.AdSdkInitializer
import app.playback.RewardAdListener
import app.playback.SdkStartListener
import app.playback.SplashRecovery
import com.qq.e.ads.splash.SplashAD
import com.qq.e.comm.managers.GDTAdSdk
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** Ad SDK start, privacy agreement, rewarded and splash ads, the integrity flag. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * setup() takes the activity through create, start and resume; Dart.wait(0) takes no timed
     * steps and only idles the main looper.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { Dart.wait(0) }

    @After
    fun serveNoAds() = GDTAdSdk.setServeAds(false)

    @Test
    fun sdkStartRunsQueuedCallbacksOnceAndTheCapabilityFlagIsSet() {
        val activity = start()
        val ads = (activity.application as AppApplication).adSdkInitializer
        assertTrue(ads.initialized)
        // The rewarded preload that MainActivity queued ran once the SDK had started.
        assertEquals(activity, activity.rewardManager.activityRef?.get())
        val dart = Dart(activity.flutterEngine)
        // Polls in 10 ms steps for up to 2 s until the key exists, because the flag is not
        // asserted to be written by the time startup returns.
        Dart.wait(2_000) { activity.getSharedPreferences("runtime_state_prefs", 0).contains("capability_flag_v2") }
        assertEquals(true, dart.call("player/main", "isCapabilityEnabled").value)

        // A separate initializer with one queued callback checks delivery: two start successes
        // leave runs at 0 until the looper idles, then at 1, so callbacks are posted rather than
        // run inline and the second start does not run them again.
        val initializer = AdSdkInitializer()
        var runs = 0
        initializer.pendingCallbacks.add { runs++ }
        SdkStartListener(initializer).onStartSuccess()
        SdkStartListener(initializer).onStartSuccess()
        assertEquals(0, runs)
        Dart.wait(0)
        assertEquals(1, runs)
    }

    @Test
    fun privacyAgreementAndItsLegacyMigration() {
        val activity = start()
        val dart = Dart(activity.flutterEngine)
        assertEquals(false, dart.call("player/main", "hasAgreedPrivacy").value)
        dart.call("player/main", "agreePrivacy", mapOf("version" to 2))
        assertEquals(true, dart.call("player/main", "hasAgreedPrivacy").value)

        val prefs = activity.getSharedPreferences("privacy_policy_prefs", Context.MODE_PRIVATE)
        // Leaves only the legacy boolean key; the next query still answers true, removes that key
        // and stores version 1 in its place.
        prefs.edit().clear().putBoolean("privacy_agreed", true).commit()
        assertEquals(true, dart.call("player/main", "hasAgreedPrivacy").value)
        assertFalse(prefs.contains("privacy_agreed"))
        assertEquals(1, prefs.getInt("privacy_agreed_version", 0))
    }

    @Test
    fun rewardedAdAnswersNotReadyWithoutAnAdAndAfterTheTimeoutWithoutPrivacy() {
        val activity = start()
        val dart = Dart(activity.flutterEngine)
        // Without privacy agreement nothing loads: the 15 s timeout answers.
        val noPrivacy = dart.call("player/main", "showRewardAd")
        Dart.wait(0)
        assertFalse(noPrivacy.done)
        // Advancing the looper clock by 15 s lets the pending timeout fire and answer the open
        // request with both flags false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(mapOf("ready" to false, "rewarded" to false), noPrivacy.value)

        dart.call("player/main", "agreePrivacy", mapOf("version" to 1))
        val noAd = dart.call("player/main", "showRewardAd")
        Dart.wait(0)
        // With privacy agreed but no ad served, the reply arrives after one idle instead of
        // waiting for the timeout.
        assertEquals(mapOf("ready" to false, "rewarded" to false), noAd.value)
    }

    @Test
    fun servedRewardedAdIsShownRewardedAndTheNextPreloads() {
        GDTAdSdk.setServeAds(true)
        val activity = start()
        val dart = Dart(activity.flutterEngine)
        dart.call("player/main", "agreePrivacy", mapOf("version" to 1))
        val reply = dart.call("player/main", "showRewardAd")
        Dart.wait(0)
        assertEquals(mapOf("ready" to true, "rewarded" to true), reply.value)
        // loaded is true after the show, meaning the next ad was preloaded.
        assertTrue(activity.rewardManager.loaded)
    }

    @Test
    fun aFailedShowReloadsOnceThenAnswersNotReady() {
        val activity = start()
        Dart(activity.flutterEngine).call("player/main", "agreePrivacy", mapOf("version" to 1))
        val manager = activity.rewardManager
        val answers = mutableListOf<Any?>()
        // Replaces the request's result so the test can count answers; finished = false marks the
        // request as still open.
        manager.pendingResult = object : MethodChannel.Result {
            override fun success(result: Any?) { answers += result }
            override fun error(code: String, message: String?, details: Any?) {}
            override fun notImplemented() {}
        }
        manager.finished = false
        // A show error with an open request sets retried and starts one reload.
        RewardAdListener(manager, activity).onError(null)
        assertTrue(manager.retried)
        assertTrue(manager.loading)
        // The stand-in serves none: the reload fails too and the request is answered once.
        Dart.wait(0)
        // Exactly one answer arrives, and retried is cleared once the request is settled.
        assertEquals(listOf(mapOf("ready" to false, "rewarded" to false)), answers)
        assertFalse(manager.retried)
    }

    @Test
    fun splashFailuresCountUpToFiveThenResetAndAServedAdIsShownThenDismissed() {
        // Five starts in a row with no ad served: the counts read 1, 2, 3, 4, then 0, so the fifth
        // failure resets the stored count instead of storing 5.
        val counts = (1..5).map {
            val activity = start()
            // Submits an empty task to SplashRecovery.executor and waits for it before the count
            // is read.
            SplashRecovery.executor.submit {}.get()
            activity.getSharedPreferences("splash_ad_stats", Context.MODE_PRIVATE).getInt("fail_count", -1)
        }
        assertEquals(listOf(1, 2, 3, 4, 0), counts)

        GDTAdSdk.setServeAds(true)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("splash_ad_stats", Context.MODE_PRIVATE)
        // Seeds three earlier failures; a served splash resets the count to 0.
        prefs.edit().putInt("fail_count", 3).commit()
        val activity = start()
        assertEquals(0, prefs.getInt("fail_count", -1))
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val overlay = activity.splashHolder!!.container!!
        assertEquals(1, overlay.childCount)
        // The overlay is the last child of the content view, so it is drawn over the Flutter
        // content.
        assertEquals(overlay, content.getChildAt(content.childCount - 1))
        // After the display time plus 100 ms the splash has been dismissed and its overlay
        // detached.
        Dart.wait(SplashAD.DISPLAY_MS + 100)
        assertEquals(null, overlay.parent)
    }
}
