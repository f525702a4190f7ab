/*
 * Copies content or file URIs from Dart into a local directory, reports progress on an event
 * channel and returns one result map per URI. register wires both channels. A copyFiles call then
 * runs on the IO dispatcher inside the activity's lifecycle scope. Progress is posted to the main
 * looper and delivered only while a sink is attached. A failure on one URI is recorded in its
 * result and does not stop the rest.
 */
package app.playback

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import androidx.lifecycle.lifecycleScope
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object UriCopier {
    /**
     * Set and cleared by ProgressStreamHandler and read here only inside main-looper posts.
     */
    var progressSink: EventChannel.EventSink? = null
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Results keep input order. A success entry carries filePath and fileName; a failure entry
     * carries errorMessage.
     */
    fun copyFiles(
        activity: FlutterActivity,
        uriList: List<String>,
        outputPath: String,
        targetFileNames: List<String>?
    ): ArrayList<Map<String, Any?>> {
        val results = ArrayList<Map<String, Any?>>()
        val destDir = File(outputPath)
        if (!destDir.exists()) {
            // The mkdirs result is not checked. An unusable directory shows up as a per-file
            // exception when writing.
            destDir.mkdirs()
        }

        uriList.forEachIndexed { index, uriString ->
            try {
                val uri = Uri.parse(uriString)
                val displayName = queryDisplayName(activity, uri)

                if (displayName == null) {
                    results.add(
                        mapOf(
                            "uri" to uriString,
                            "success" to false,
                            "errorMessage" to "Failed to get file name"
                        )
                    )
                    return@forEachIndexed
                }

                // A non-blank name at the same index replaces the provider's name. For example,
                // fileNames ["", "b.mp3"] renames only the second copy, and a shorter list leaves
                // the rest unrenamed.
                val customName = targetFileNames?.getOrNull(index)?.takeIf { it.isNotBlank() }

                val destFile =
                    if (customName != null) {
                        // A custom name may contain subdirectories, which are created here.
                        File(destDir, customName).apply { parentFile?.mkdirs() }
                    } else {
                        // The provider's name may hold path parts; only its last part is used
                        File(destDir, File(displayName).name)
                    }

                // A size of 0 means unknown and suppresses intermediate progress, so only the
                // final 1.0 is sent.
                val totalSize = querySize(activity, uri)
                val input = activity.contentResolver.openInputStream(uri)
                if (input == null) {
                    results.add(
                        mapOf(
                            "uri" to uriString,
                            "success" to false,
                            "errorMessage" to "Failed to open input stream"
                        )
                    )
                    return@forEachIndexed
                }
                input.use {
                    destFile.outputStream().use { output ->
                        val buffer = ByteArray(65536)
                        var bytesRead: Int
                        var bytesWritten = 0L
                        var lastReportedProgress = 0.0
                        val progressStep = 0.01

                        // Reports at most about once per percent. For a 10,000,000-byte file read
                        // in full 65,536-byte chunks, the first chunk gives 0.0066 and is skipped,
                        // and the second gives 0.0131 and is reported.
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            output.write(buffer, 0, bytesRead)
                            bytesWritten += bytesRead

                            if (totalSize > 0) {
                                val progress = bytesWritten.toDouble() / totalSize
                                // 只在进度变化超过 1% 时才发送事件
                                if (progress - lastReportedProgress >= progressStep ||
                                    progress >= 1.0
                                ) {
                                    postProgress(index, uriString, progress)
                                    lastReportedProgress = progress
                                }
                            }
                        }
                    }
                }

                // 完成时发送 100%
                postProgress(index, uriString, 1.0)

                // fileName reports the provider's name even when a custom target name was used.
                results.add(
                    mapOf(
                        "uri" to uriString,
                        "success" to true,
                        "filePath" to destFile.absolutePath,
                        "fileName" to displayName
                    )
                )
            } catch (e: Exception) {
                // Any exception, from the name query through writing, becomes a failed entry. A
                // partly written destination file is left in place.
                results.add(
                    mapOf(
                        "uri" to uriString,
                        "success" to false,
                        "errorMessage" to (e.message ?: "Unknown error")
                    )
                )
            }
        }
        return results
    }

    /**
     * The event is built on the calling thread but delivered on the main looper. If no sink is
     * attached when the post runs, it is dropped.
     */
    fun postProgress(
        fileIndex: Int,
        uri: String,
        progress: Double
    ) {
        try {
            val event =
                mapOf(
                    "fileIndex" to fileIndex,
                    "uri" to uri,
                    "progress" to progress
                )
            mainHandler.post { progressSink?.success(event) }
        } catch (_: Exception) {
        }
    }

    fun queryDisplayName(
        activity: FlutterActivity,
        uri: Uri
    ): String? {
        val fromContent =
            if (uri.scheme == "content") {
                activity.contentResolver
                    .query(uri, null, null, null, null)
                    ?.use { cursor ->
                        val nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (nameIdx != -1 && cursor.moveToFirst()) cursor.getString(nameIdx) else null
                    }
            } else {
                null
            }
        return fromContent
            ?: uri.path
                ?.substringAfterLast('/')
    }

    /**
     * Returns 0 when the provider has no SIZE column or no row, or when the query throws.
     */
    fun querySize(
        activity: FlutterActivity,
        uri: Uri
    ): Long {
        return try {
            activity.contentResolver
                .query(uri, null, null, null, null)
                ?.use { cursor ->
                    val sizeIdx = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (sizeIdx != -1 && cursor.moveToFirst()) cursor.getLong(sizeIdx) else 0L
                } ?: 0L
        } catch (_: Exception) {
            0L
        }
    }

    fun register(
        activity: FlutterActivity,
        engine: FlutterEngine
    ) {
        // Registers "player/copy_progress" and "player/uri_copy" on this engine's messenger.
        val uriCopyProgressChannel =
            EventChannel(engine.dartExecutor.binaryMessenger, "player/copy_progress")
        uriCopyProgressChannel.setStreamHandler(ProgressStreamHandler())

        val uriCopyChannel =
            MethodChannel(engine.dartExecutor.binaryMessenger, "player/uri_copy")
        uriCopyChannel.setMethodCallHandler { call, result ->
            if (call.method == "copyFiles") {
                val uriList = call.argument<List<String>>("uriList")
                val outputPath = call.argument<String>("outputPath")
                val fileNames = call.argument<List<String>?>("fileNames")
                // A missing uriList or outputPath, or an inactive scope, is answered with an error
                // at once. fileNames may be absent.
                if (activity.lifecycleScope.isActive && uriList != null && outputPath != null) {
                    activity.lifecycleScope.launch {
                        try {
                            val copyResults =
                                withContext(Dispatchers.IO) {
                                    copyFiles(activity, uriList, outputPath, fileNames)
                                }
                            // Once the activity's scope is no longer active, no reply is sent, so
                            // the Dart call stays unanswered.
                            if (activity.lifecycleScope.isActive) {
                                result.success(copyResults)
                            }
                        } catch (e: Exception) {
                            if (activity.lifecycleScope.isActive) {
                                result.error("UNKNOWN", "File copy failed", e.message)
                            }
                        }
                    }
                } else {
                    result.error("UNKNOWN", "Source URI list or output path is empty", null)
                }
            } else {
                // Any method other than copyFiles is reported as not implemented.
                result.notImplemented()
            }
        }
    }
}
