/*
 * Drives checkNetwork through the player/main channel of a Robolectric MainActivity, pointing
 * ConnectivityProbe.fallbackUrls at a local HTTP server or at a closed port. The first test resets
 * statusRef before each probe; it checks that two back-to-back calls make one request and both see
 * true, and that the closed port gives false. The second test fills statusRef with a WaiterQueue
 * by hand, completes it with a_2(5), and checks that both the queued and the later callers get the
 * result.
 */
package app.playback

import Tasks.DispatchRunnable
import androidx.core.animation.a_2
import cn.gartemex.player.Dart
import cn.gartemex.player.MainActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** checkNetwork against a server on this machine; the probe's hosts are never reached. */
@RunWith(RobolectricTestRunner::class)
class ConnectivityProbeTest {
    private fun check(dart: Dart) = dart.call("player/main", "checkNetwork")

    @Test
    fun checkNetworkProbesOnceForCallersAtOnceAndFailsOnAClosedPort() {
        val requests = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, -1); it.close(); requests.incrementAndGet() }
        server.start()
        // The port is bound and then closed at once, so connecting to it afterwards is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val dart = Dart(activity.flutterEngine)
            // Reset so that a result stored by an earlier probe is not reused.
            ConnectivityProbe.statusRef.set(ProbeIdle)
            ConnectivityProbe.fallbackUrls = listOf("http://127.0.0.1:${server.address.port}/")
            val first = check(dart)
            val second = check(dart)
            Dart.wait(5_000) { first.done && second.done }
            assertEquals(listOf(true, true), listOf(first.value, second.value))
            assertEquals(1, requests.get())

            ConnectivityProbe.statusRef.set(ProbeIdle)
            ConnectivityProbe.fallbackUrls = listOf("http://127.0.0.1:$closedPort/")
            val closed = check(dart)
            Dart.wait(5_000) { closed.done }
            assertEquals(false, closed.value)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun everyCallerQueuedDuringAProbeGetsItsResult() {
        val answers = mutableListOf<Boolean>()
        ConnectivityProbe.statusRef.set(WaiterQueue(mutableListOf({ v: Boolean -> answers += v })))
        DispatchRunnable({ v: Boolean -> answers += v }, 15).run()
        a_2(5).invoke(true)
        // Needed because a_2 posts each waiter's answer to the main handler instead of calling it
        // directly.
        Dart.wait(0)
        assertEquals(listOf(true, true), answers)
        // With a true result stored, the new caller is answered with true, which is recorded
        // negated here so the appended value shows it came from this caller.
        DispatchRunnable({ v: Boolean -> answers += !v }, 15).run()
        Dart.wait(0)
        assertEquals(listOf(true, true, false), answers)
    }
}
