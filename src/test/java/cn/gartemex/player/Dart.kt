package cn.gartemex.player

import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side of an engine's messenger: calls the app, listens, and keeps what the app sends. */
class Dart(private val engine: FlutterEngine, private val log: ((String) -> Unit)? = null) {
    /** What the app sent to Dart, in order: channel to MethodCall (a call) or the event. */
    val received = mutableListOf<Pair<String, Any?>>()

    class Reply {
        var done = false
        var value: Any? = null
        var error: List<*>? = null
        var notImplemented = false
    }

    init {
        engine.dartExecutor.setDartSide { channel, message, reply ->
            val item = if (message is MethodCall) message else (message as List<*>?)?.singleOrNull()
            received.add(channel to item)
            log?.invoke(if (message is MethodCall) "to dart $channel ${message.method} ${Json.write(message.arguments)}"
            else "event $channel ${Json.write(item)}")
            reply?.reply(listOf(null))
        }
    }

    fun call(channel: String, method: String, args: Any? = null): Reply {
        val r = Reply()
        engine.dartExecutor.dispatch(channel, MethodCall(method, args)) { envelope ->
            val list = envelope as List<*>?
            when {
                list == null -> r.notImplemented = true
                list.size == 1 -> r.value = list[0]
                else -> r.error = list
            }
            r.done = true
            log?.invoke(when {
                r.notImplemented -> "reply $channel $method notImplemented"
                r.error != null -> "reply $channel $method error ${Json.write(r.error)}"
                else -> "reply $channel $method ${Json.write(r.value)}"
            })
        }
        return r
    }

    fun listen(channel: String) = call(channel, "listen")

    fun cancel(channel: String) = call(channel, "cancel")

    fun calls(channel: String): List<MethodCall> = received.filter { it.first == channel }.mapNotNull { it.second as? MethodCall }

    fun events(channel: String): List<Any?> = received.filter { it.first == channel && it.second !is MethodCall }.map { it.second }

    companion object {
        /** Lets the main looper and background threads run for ms, in real and in looper time. */
        fun wait(ms: Long, until: () -> Boolean = { false }) {
            var steps = ms / 10
            while (steps-- > 0 && !until()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
