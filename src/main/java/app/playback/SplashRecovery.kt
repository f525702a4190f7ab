package app.playback

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs the splash failure recovery off the main thread. */
object SplashRecovery {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
}
