/*
 * Checks the file side of the app: copying content URIs to local files over player/uri_copy with
 * per-file progress events on player/copy_progress, picking a folder through the document-tree
 * picker on player/file, and ImportActivity passing viewed or shared URIs to Dart on
 * player/import. TestDocs registers a temporary folder so that its files resolve as content URIs
 * with known sizes. main() builds a fresh MainActivity and its Dart helper; copy() blocks until
 * the copy answers and returns its per-URI result maps. The import tests check the order Dart must
 * follow: URIs are held while Dart is not listening and sent once when it listens.
 */
package cn.gartemex.player

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    /**
     * Each test gets a fresh folder that JUnit deletes afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()

    private fun main(): Pair<MainActivity, Dart> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity to Dart(activity.flutterEngine)
    }

    /**
     * Keeps, in arrival order, the progress values of the events for one file index.
     */
    private fun progress(dart: Dart, index: Int) = dart.events("player/copy_progress")
        .map { it as Map<*, *> }.filter { it["fileIndex"] == index }.map { it["progress"] as Double }

    @Suppress("UNCHECKED_CAST")
    private fun copy(dart: Dart, args: Map<String, Any?>): List<Map<String, Any?>> {
        val reply = dart.call("player/uri_copy", "copyFiles", args)
        // Polls for up to 10 s until the reply has arrived.
        Dart.wait(10_000) { reply.done }
        return reply.value as List<Map<String, Any?>>
    }

    @Test
    fun copyFilesAnswersPerUriInOrderAndSendsProgress() {
        val src = tmp.newFolder("src")
        // 200 KiB with a repeating byte pattern, so the byte comparison below catches chunks
        // written out of order, and large enough for more than two progress events.
        File(src, "big.bin").writeBytes(ByteArray(200 * 1024) { it.toByte() })
        File(src, "small.txt").writeText("0123456789")
        TestDocs.register(src)
        val out = File(tmp.root, "out")
        val (_, dart) = main()
        dart.listen("player/copy_progress")
        val uris = listOf("big.bin", "small.txt", "none").map { TestDocs.uri(src, it).toString() }
        // fileNames has two entries for three URIs: "sub/x.bin" names the first copy and creates
        // its subfolder, "" lets the second use its display name small.txt, and the third has no
        // entry; it does not exist, so it fails with a null path and name and a text error.
        val r = copy(dart, mapOf("uriList" to uris, "outputPath" to out.path, "fileNames" to listOf("sub/x.bin", "")))
        assertEquals(uris, r.map { it["uri"] })
        assertEquals(r.toString(), listOf(true, true, false), r.map { it["success"] })
        assertEquals(listOf(File(out, "sub/x.bin").path, File(out, "small.txt").path, null), r.map { it["filePath"] })
        assertEquals(listOf("big.bin", "small.txt", null), r.map { it["fileName"] })
        assertArrayEquals(File(src, "big.bin").readBytes(), File(out, "sub/x.bin").readBytes())
        assertTrue(r[2]["errorMessage"] is String)
        val rising = progress(dart, 0)
        // Progress for the first file is non-decreasing, has more than two values and ends at
        // exactly 1.0.
        assertTrue(rising.size > 2 && rising == rising.sorted() && rising.last() == 1.0)

        // Without outputPath the call fails with code UNKNOWN, and the reply is checked with no
        // wait in between.
        val missing = dart.call("player/uri_copy", "copyFiles", mapOf("uriList" to uris))
        assertEquals("UNKNOWN", missing.error?.get(0))
    }

    @Test
    fun withoutNamesTheDisplayNameIsUsedAndProgressNeedsAKnownSize() {
        val src = tmp.newFolder("src")
        File(src, "known.bin").writeBytes(ByteArray(200 * 1024))
        val unknown = tmp.newFile("unknown.bin").apply { writeBytes(ByteArray(200 * 1024)) }
        TestDocs.register(src)
        val out = tmp.newFolder("out")
        val (_, dart) = main()
        dart.listen("player/copy_progress")
        // A file URI has no provider, so its size is unknown.
        val r = copy(dart, mapOf("uriList" to listOf(TestDocs.uri(src, "known.bin").toString(), Uri.fromFile(unknown).toString()),
            "outputPath" to out.path))
        assertEquals(listOf(File(out, "known.bin").path, File(out, "unknown.bin").path), r.map { it["filePath"] })
        // The provider-backed file reports several progress steps, while the file without a known
        // size gets a single event of 1.0.
        assertTrue(progress(dart, 0).size > 2)
        assertEquals(listOf(1.0), progress(dart, 1))
    }

    @Test
    fun pickFolderListsThePickedTreeOrAnswersNullWhenCancelled() {
        val music = tmp.newFolder("music")
        File(music, "a.mp3").writeBytes(ByteArray(3))
        File(music, "d").mkdir()
        File(music, "d/e.mp3").writeBytes(ByteArray(5))
        // register returns the tree URI that the picker result hands back.
        val tree = TestDocs.register(music)
        val (activity, dart) = main()
        val picked = dart.call("player/file", "pickFolder")
        // The pickFolder call must have launched ACTION_OPEN_DOCUMENT_TREE; feeding that request a
        // result with the tree URI answers the call.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(tree))
        val uri = { id: String -> DocumentsContract.buildDocumentUriUsingTree(tree, id).toString() }
        // The listing walks subfolders, gives paths relative to the picked folder, and builds each
        // URI from the tree and a document id under music/, with sizes as Long.
        assertEquals(mapOf("folderName" to "music", "files" to listOf(
            mapOf("uri" to uri("music/a.mp3"), "relativePath" to "a.mp3", "fileName" to "a.mp3", "fileSize" to 3L),
            mapOf("uri" to uri("music/d/e.mp3"), "relativePath" to "d/e.mp3", "fileName" to "e.mp3", "fileSize" to 5L),
        )), picked.value)

        val cancelled = dart.call("player/file", "pickFolder")
        // A cancelled picker answers the call with null instead of leaving it open.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(cancelled.done)
        assertNull(cancelled.value)
    }

    @Test
    fun sharedUrisGoToDartOnceItListens() {
        // These URIs point at no real documents; the test checks only that they reach Dart as
        // strings.
        val uris = arrayListOf(Uri.parse("content://test.docs/document/a.mp3"), Uri.parse("content://test.docs/document/b.mp4"))
        val share = Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        val activity = Robolectric.buildActivity(ImportActivity::class.java, share).setup().get()
        val dart = Dart(activity.flutterEngine)
        dart.listen("player/import")
        // Sent once: listening again finds the list cleared.
        dart.cancel("player/import")
        dart.listen("player/import")
        // Exactly one event holds both URIs as strings, even though Dart listened twice.
        assertEquals(listOf(uris.map { it.toString() }), dart.events("player/import"))
    }

    @Test
    fun importIntentsResolveHereAndLaterOnesAreSentWhileDartListens() {
        val a = Uri.parse("content://test.docs/document/a.mp3")
        val b = Uri.parse("content://test.docs/document/b.mp4")
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(a, "audio/mpeg")
        val send = Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, b)
        val pm = RuntimeEnvironment.getApplication().packageManager
        // The manifest routes VIEW, SEND and SEND_MULTIPLE with these types to ImportActivity.
        for (intent in listOf(view, send, Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*"))) {
            assertEquals(ImportActivity::class.java.name, pm.resolveActivity(intent, 0)?.activityInfo?.name)
        }
        val controller = Robolectric.buildActivity(ImportActivity::class.java).setup()
        val dart = Dart(controller.get().flutterEngine)
        dart.listen("player/import")
        // An intent that arrives while Dart listens is sent right away as a one-element list.
        controller.newIntent(view)
        assertEquals(listOf(listOf(a.toString())), dart.events("player/import"))
        // Gathered while nobody listens, then sent on listen.
        dart.cancel("player/import")
        controller.newIntent(send)
        // After cancel the SEND intent's URI is held back, so the event count stays at 1.
        assertEquals(1, dart.events("player/import").size)
        dart.listen("player/import")
        assertEquals(listOf(b.toString()), dart.events("player/import").last())
    }
}
