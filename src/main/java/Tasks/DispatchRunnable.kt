/*
 * Runs one deferred action chosen by kind, casting payload to the type that branch expects and
 * handing it to a fixed target. Kinds 0 to 17 each map to one target, and any other value,
 * negative ones included, falls to the last branch, which reads payload as an InputStream. Most
 * branches forward to a single static call. Kinds 11 to 15 carry their own logic: running a batch
 * of lambdas, closing out a RewardAdManager, checking the runtime and posting the answer to the
 * main thread, fading in a player container, and joining a shared connectivity probe.
 */
package Tasks

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.animation.a_2
import androidx.core.util.Consumer
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.audio.f_2
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.video.PlaybackVideoGraphWrapper
import androidx.window.area.WindowAreaControllerImpl
import androidx.window.area.WindowAreaPresentationSessionCallback
import androidx.window.area.WindowAreaSessionCallback
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0
import app.playback.ConnectivityProbe
import app.playback.FlagDispatchRunnable
import app.playback.IntegrityChecker
import app.playback.NativePlayerView
import app.playback.ProbeResult
import app.playback.ProbeState
import app.playback.RewardAdManager
import app.playback.WaiterQueue
import cn.gartemex.player.PlaybackForegroundService
import com.antonkarpenko.ffmpegkit.FFmpegKitFlutterMethodResultHandler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.mr.flutter.plugin.filepicker.MethodResultWrapper
import com.sdk.task.Task
import com.sdk.task.TaskRunner
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import java.io.InputStream
import kotlin.jvm.internal.Ref
import org.apache.tika.parser.external.ExternalParser

// 按 kind 把 payload 分发给对应的回调
class DispatchRunnable(
    @JvmField val payload: Any?,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        // A payload whose type does not match its kind throws ClassCastException when it is cast.
        // Kind 13 is the exception, because its cast sits inside runCatching.
        when (kind) {
            0 -> TaskRunner.run(payload as Task)
            1 -> DefaultAnalyticsCollector.Q(payload as DefaultAnalyticsCollector)
            2 -> DefaultPreloadManager.h(payload as DefaultPreloadManager)
            3 -> PlaybackVideoGraphWrapper.b(payload as PlaybackVideoGraphWrapper)
            4 -> WindowAreaControllerImpl.b(payload as WindowAreaPresentationSessionCallback)
            5 -> WindowAreaControllerImpl.a(payload as WindowAreaSessionCallback)
            6 -> WindowAreaControllerImpl.RearDisplaySessionConsumer.b(payload as WindowAreaControllerImpl.RearDisplaySessionConsumer)
            7 -> ExtensionWindowBackendApi0.a(payload as Consumer<Any?>)
            8 -> FFmpegKitFlutterMethodResultHandler.a(payload as MethodChannel.Result)
            9 -> WorkInitializer.b(payload as WorkInitializer)
            10 -> MethodResultWrapper.b(payload as MethodResultWrapper)
            11 -> {
                val ref = payload as Ref.ObjectRef<Iterable<() -> Unit>>
                // Each lambda runs in the iterable's order on the current thread, and an exception
                // from one stops the rest from running.
                ref.element.forEach { it.invoke() }
            }
            12 -> {
                val mgr = payload as RewardAdManager
                // A manager that is already finished or has no pending result is left untouched.
                // Otherwise the retry flag is cleared before finish reports both ready and
                // rewarded as false.
                if (mgr.finished || mgr.pendingResult == null) return
                mgr.retryScheduled = false
                mgr.finish(mapOf("ready" to false, "rewarded" to false))
            }
            13 -> {
                // 检查出错时按 false 处理, 结果投递到主线程
                val result = runCatching { IntegrityChecker.isTrustedRuntime(payload as Context) }
                // Any exception, including a failed Context cast, gives false, so the main thread
                // always receives a flag.
                val trusted = result.getOrDefault(false)
                Handler(Looper.getMainLooper()).post(FlagDispatchRunnable(trusted, 0))
            }
            14 -> {
                // 容器淡入, 时长 200ms.
                val container = (payload as NativePlayerView).container
                // Cancelling first stops an earlier fade from still running while the alpha is
                // reset to 0 and the new 200 ms fade starts.
                container.animate().cancel()
                container.alpha = 0f
                container.animate().alpha(1f).setDuration(200L).start()
            }
            15 -> {
                val cb = payload as (Boolean) -> Unit
                val status = ConnectivityProbe.statusRef.get()
                // statusRef holds one of three states. A ProbeResult answers cb on mainHandler
                // with the stored value, a WaiterQueue just gains cb, and a ProbeState starts a
                // new probe. A status of any other type leaves cb unanswered.
                when (status) {
                    is ProbeResult -> ConnectivityProbe.mainHandler.post(
                        f_2(2, cb, status.value),
                    )
                    is WaiterQueue -> status.waiters.add(cb)
                    is ProbeState -> {
                        // The queue is installed before probing, so later kind-15 runs that see a
                        // WaiterQueue join it instead of starting another probe. With no
                        // fallbackUrls the probe ends at once with false; otherwise probeUrl
                        // starts at index 0.
                        ConnectivityProbe.statusRef.set(WaiterQueue(mutableListOf(cb)))
                        val finishWithResult = a_2(5)
                        if (ConnectivityProbe.fallbackUrls.isEmpty()) {
                            finishWithResult.invoke(false)
                        } else {
                            ConnectivityProbe.probeUrl(finishWithResult, 0)
                        }
                    }
                }
            }
            16 -> PlaybackForegroundService.runDeferred(payload as PlaybackForegroundService)
            17 -> PlatformViewsController.b(payload as PlatformViewsController)
            else -> ExternalParser.a(payload as InputStream)
        }
    }
}
