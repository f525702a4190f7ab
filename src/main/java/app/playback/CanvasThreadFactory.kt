package app.playback

import java.util.concurrent.ThreadFactory

/** Daemon threads at the given priority. */
class CanvasThreadFactory(val priority: Int) : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r).apply {
        isDaemon = true
        priority = this@CanvasThreadFactory.priority
    }
}
