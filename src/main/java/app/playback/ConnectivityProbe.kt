/*
 * Checks network reachability by sending HEAD requests to a list of URLs one after another. It
 * stops at the first URL that answers with a 2xx or 3xx status, and reports false once every URL
 * has failed.
 */
package app.playback

import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

internal object ConnectivityProbe {
  var fallbackUrls = listOf(
    "https://www.baidu.com",
    "https://www.google.com",
  )

  val executor: ExecutorService = Executors.newSingleThreadExecutor(
    CanvasThreadFactory(priority = Thread.MIN_PRIORITY)
  )
  val mainHandler = Handler(Looper.getMainLooper())
  val statusRef = AtomicReference<Any>(ProbeIdle)

  // Tries each URL in turn; reports true on the first 2xx/3xx response
  fun probeUrl(callback: (Boolean) -> Unit, index: Int) {
    // Reached when every URL has failed, or at once when the list is empty; either way the
    // callback gets false exactly once.
    if (index >= fallbackUrls.size) { callback(false); return }
    // Any exception, such as a malformed URL, a refused connection or an 8-second timeout, becomes
    // false through getOrDefault.
    val ok = runCatching {
      val conn = (URL(fallbackUrls[index]).openConnection() as HttpURLConnection).apply {
        requestMethod = "HEAD"
        connectTimeout = 8_000
        readTimeout = 8_000
        instanceFollowRedirects = true
        useCaches = false
      }
      try { conn.connect(); conn.responseCode in 200..399 } finally { conn.disconnect() }
    }.getOrDefault(false)
    // Recursion goes one level deeper per failed URL, and the callback runs on the same thread
    // that called probeUrl.
    if (ok) callback(true) else probeUrl(callback, index + 1)
  }
}
