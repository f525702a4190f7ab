/*
 * Routes Flutter method-channel calls by the `kind` chosen at construction. Kinds 0 to 3 go to
 * static handlers on MainActivity. Any other kind serves the recording commands, which read and
 * write the process-wide fields of the AudioRecorder singleton. "start" has AudioRecorder record
 * into a temp file. "stop" then moves that file to the final path, and "cancel" deletes it. Both
 * lock the AudioRecorder object, which is the same monitor that its @Synchronized startRecording
 * uses. Each recording outcome is sent to Dart twice: once as the method result and once as a map
 * event through RecorderEvents.emit.
 */
package app.playback

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.gartemex.player.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import recording.recorder.AudioRecorder

/**
 * `activity` is handed to every MainActivity handler, and it is also the context for the
 * permission check and the permission request.
 */
class RecordingChannelHandler(
    val activity: MainActivity,
    val kind: Int,
) : MethodChannel.MethodCallHandler {

    // Any other kind handles the audio recording channel.
    companion object {
        /**
         * The values 0 to 3 are matched exactly in onMethodCall; any other integer selects the
         * recording branch.
         */
        const val KIND_MAIN = 0
        const val KIND_FILE = 1
        const val KIND_PLAYBACK_SERVICE = 2
        const val KIND_ANDROID_ID = 3
    }

    /**
     * Most branches reply on `result` before returning. The exception is "requestPermission" when
     * the permission is not yet granted: there the result is stored rather than answered.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            KIND_MAIN -> MainActivity.handleMainChannelCall(activity, call, result)
            KIND_FILE -> MainActivity.handleFileCall(activity, call, result)
            KIND_PLAYBACK_SERVICE -> MainActivity.handlePlaybackServiceCall(activity, call, result)
            KIND_ANDROID_ID -> MainActivity.handleAndroidIdCall(activity, call, result)
            else -> when (call.method) {
                "requestPermission" -> {
                    // If the permission is already granted, the call answers true at once and no
                    // system dialog is shown.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        result.success(true)
                        return
                    }
                    // An earlier pending result is completed with false before it is replaced.
                    // This way only one result is held at a time, and the earlier Dart future
                    // still gets a reply.
                    RecorderEvents.eventResult?.success(false)
                    RecorderEvents.eventResult = result
                    // The request code lets the activity's permission callback tell this request
                    // apart from others.
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), MainActivity.REQUEST_RECORD_AUDIO)
                }
                "start" -> {
                    // A missing argument, a non-map argument, a non-string directory and an empty
                    // string all collapse to "" and are rejected with INVALID_ARGS.
                    val args = call.arguments as? Map<*, *>
                    val directory = args?.get("directory") as? String ?: ""
                    if (directory.isEmpty()) {
                        result.error("INVALID_ARGS", "directory required", null)
                        return
                    }
                    // This check only gives a clearer error code. If a recorder already exists,
                    // startRecording also throws under its lock, and that case would surface as
                    // START_FAILED.
                    val recorder = AudioRecorder.recorder
                    if (recorder != null) {
                        result.error("ALREADY_RECORDING", "Already recording", null)
                        return
                    }
                    try {
                        // The returned path is the final .m4a name, not the temp file. No file
                        // exists at that path until "stop" succeeds.
                        val path = AudioRecorder.startRecording(directory)
                        RecorderEvents.emit(mapOf("type" to "recordingStarted", "path" to path))
                        result.success(path)
                    } catch (e: Exception) {
                        // A null exception message becomes "" in the event, but it is passed as
                        // null to result.error.
                        RecorderEvents.emit(mapOf("type" to "recordingError", "error" to (e.message ?: "")))
                        result.error("START_FAILED", e.message, null)
                    }
                }
                "stop" -> {
                    // The path stays null unless a recording was actually saved. Dart receives
                    // that null as "nothing kept".
                    var effectivePath: String? = null
                    synchronized(AudioRecorder) {
                        val recorder = AudioRecorder.recorder
                        if (recorder == null) {
                            // 幂等：早已停止，直接成功
                        } else {
                            val tempFile = AudioRecorder.tempFile
                            val outputFile = AudioRecorder.outputFile
                            val startTime = AudioRecorder.startTimeMillis
                            if (tempFile == null || outputFile == null) {
                                AudioRecorder.recorder = null
                            } else {
                                // The duration is measured before stop(). startTimeMillis is only
                                // set after start() has succeeded, so this covers actual recording
                                // time.
                                val duration = System.currentTimeMillis() - startTime
                                var stopped = false
                                // MediaRecorder.stop() throws when no valid data was captured. The
                                // flag records that outcome, while release() and clearing the
                                // recorder happen either way in `finally`.
                                try {
                                    recorder.stop()
                                    stopped = true
                                } catch (e: Exception) {
                                } finally {
                                    try {
                                        recorder.release()
                                    } catch (e: Exception) { }
                                    AudioRecorder.recorder = null
                                }
                                // Example: a stop 60 ms after start gives a duration of 60, which
                                // is under 100. The temp file is deleted and null is returned,
                                // even though stop() succeeded.
                                if (!stopped || duration < 100) {
                                    tempFile.delete()
                                    AudioRecorder.tempFile = null
                                    AudioRecorder.outputFile = null
                                } else {
                                    try {
                                        // Any file already at the target is removed first, because
                                        // File.renameTo does not reliably overwrite an existing
                                        // file.
                                        if (outputFile.exists()) outputFile.delete()
                                        val renamed = tempFile.renameTo(outputFile)
                                        if (renamed) {
                                            AudioRecorder.tempFile = null
                                            AudioRecorder.outputFile = null
                                            effectivePath = outputFile.absolutePath
                                        } else {
                                            // This is the fallback when the rename fails. copyTo
                                            // without overwrite throws if the target exists, which
                                            // is why the target was deleted above.
                                            try {
                                                tempFile.copyTo(outputFile)
                                                tempFile.delete()
                                                AudioRecorder.tempFile = null
                                                AudioRecorder.outputFile = null
                                                effectivePath = outputFile.absolutePath
                                            } catch (e: Exception) {
                                                // On every failure path the temp file is deleted and
                                                // both file fields are cleared. That leaves the next
                                                // "start" with no stale state.
                                                tempFile.delete()
                                                AudioRecorder.tempFile = null
                                                AudioRecorder.outputFile = null
                                                effectivePath = null
                                            }
                                        }
                                    } catch (e: Exception) {
                                        tempFile.delete()
                                        AudioRecorder.tempFile = null
                                        AudioRecorder.outputFile = null
                                        effectivePath = null
                                    }
                                }
                            }
                        }
                    }
                    // An event is sent only when a file was saved, but the method always succeeds,
                    // returning either the path or null.
                    if (effectivePath != null) RecorderEvents.emit(mapOf("type" to "recordingStopped", "path" to effectivePath))
                    result.success(effectivePath)
                }
                "cancel" -> {
                    // Cancelling stops and releases the recorder, ignoring any errors, then
                    // deletes the temp file. The output file is never created on this path.
                    synchronized(AudioRecorder) {
                        val recorder = AudioRecorder.recorder
                        if (recorder != null) {
                            try {
                                recorder.stop()
                            } catch (e: Exception) {
                            } finally {
                                try {
                                    recorder.release()
                                } catch (e: Exception) { }
                            }
                            AudioRecorder.recorder = null
                            val tempFile = AudioRecorder.tempFile
                            if (tempFile != null && tempFile.exists()) tempFile.delete()
                            AudioRecorder.tempFile = null
                            AudioRecorder.outputFile = null
                        }
                    }
                    // The event and the success reply are sent even when nothing was recording, so
                    // repeated cancels are harmless.
                    RecorderEvents.emit(mapOf("type" to "recordingCancelled"))
                    result.success(null)
                }
                "isRecording" -> {
                    // The answer depends only on whether a recorder reference is currently held.
                    result.success(AudioRecorder.recorder != null)
                }
                else -> result.notImplemented()
            }
        }
    }
}
