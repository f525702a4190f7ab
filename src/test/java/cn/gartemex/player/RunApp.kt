package cn.gartemex.player

import android.app.Activity
import android.content.Intent
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android does (AppApplication, then MainActivity) and plays the Dart side from
 * the file in -Dcalls: `call <channel> <method> <json args>`, `listen <event channel>`,
 * `view <id> <json creation args>` (a native_player platform view), `wait <ms>`. Prints every reply,
 * event and call that the app sends to Dart. Without a file it prints the channels registered.
 * -Dprovider=DIR registers a document provider over DIR; the system folder picker is answered with
 * DIR's tree, or cancelled without it.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val tree = System.getProperty("provider")?.takeIf { it.isNotBlank() }?.let { TestDocs.register(File(it)) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val engine = activity.flutterEngine
        val file = System.getProperty("calls")?.takeIf { it.isNotBlank() && it != "\${calls}" }
        if (file == null) {
            engine.dartExecutor.channels.forEach { println("channel $it") }
            return
        }
        val dart = Dart(engine) { println(it) }
        val replies = mutableListOf<Dart.Reply>()
        for (line in File(file).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val parts = line.split(Regex("\\s+"), limit = 4)
            println("> $line")
            when (parts[0]) {
                "call" -> replies += dart.call(parts[1], parts[2], parts.getOrNull(3)?.let { Json.read(it) })
                "listen" -> replies += dart.listen(parts[1])
                "view" -> replies += dart.call("flutter/platform_views", "create", mapOf(
                    "id" to parts[1].toInt(), "viewType" to "native_player",
                    "params" to line.split(Regex("\\s+"), limit = 3).getOrNull(2)?.let { Json.read(it) }))
                "wait" -> Dart.wait(parts[1].toLong())
                else -> println("unknown command: ${parts[0]}")
            }
            Dart.wait(0)
            shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.action == Intent.ACTION_OPEN_DOCUMENT_TREE }?.let {
                shadowOf(activity).receiveResult(it.intent, if (tree != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().setData(tree))
            }
        }
        // Replies still owed (a copy, a probe, a rewarded ad's timeout) are awaited.
        Dart.wait(30_000) { replies.all { it.done } }
    }
}
