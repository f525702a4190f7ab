/*
 * Holds the single active MediaRecorder and its file state as shared mutable fields, and starts
 * microphone recordings as AAC in MPEG-4. startRecording creates the target directory and a
 * ".temp" subdirectory inside it, then records into "<uuid>.tmp.m4a" there. The fields are filled
 * only after start() succeeds. The channel handler's "stop" and "cancel" later read and clear them
 * under the same object lock. The returned path is the planned "<uuid>.m4a" beside the temp
 * directory, which "stop" produces by renaming or copying the temp file.
 */
package recording.recorder

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.util.UUID

object AudioRecorder {
    var recorder: MediaRecorder? = null
    var tempFile: File? = null
    var outputFile: File? = null
    var startTimeMillis: Long = 0L
    /**
     * On API 31 and above this must be set before startRecording, or the call throws
     * IllegalStateException.
     */
    var appContext: Context? = null // Context for MediaRecorder on Android 12+
    @Synchronized
    fun startRecording(directory: String): String {
        if (recorder != null) {
            throw IllegalStateException("Already recording")
        }
        val dirFile = File(directory)
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                throw RuntimeException("Failed to create directory: ${dirFile.absolutePath}")
            }
        }
        // Keeping the temp directory inside the target directory keeps the later rename within one
        // directory tree.
        val tempDirectory = File(dirFile, ".temp")
        if (!tempDirectory.exists()) {
            if (!tempDirectory.mkdirs()) {
                throw RuntimeException("Failed to create temp directory: ${tempDirectory.absolutePath}")
            }
        }
        val uuid = UUID.randomUUID().toString()
        val tempFileName = "$uuid.tmp.m4a"
        val tempFile = File(tempDirectory, tempFileName)
        val outputFileName = "$uuid.m4a"
        val outputFile = File(dirFile, outputFileName)
        if (tempFile.exists()) {
            tempFile.delete()
        }
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val ctx = appContext ?: throw IllegalStateException("FollowRecorder not initialized")
            MediaRecorder(ctx)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        // The setter order follows MediaRecorder's state machine: audio source, then output
        // format, then encoder settings and output file, all before prepare().
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setAudioSamplingRate(44100)
        mediaRecorder.setAudioEncodingBitRate(128000)
        mediaRecorder.setOutputFile(tempFile.absolutePath)
        try {
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            // On failure the recorder is released and the partial temp file is deleted. None of
            // the shared fields are assigned, so `recorder` stays null.
            try {
                mediaRecorder.release()
            } catch (e1: Exception) { }
            tempFile.delete()
            throw RuntimeException("Failed to start recording: ${e.message}", e)
        }
        // The state is published only after a successful start, so a non-null `recorder` always
        // means a running session.
        AudioRecorder.recorder = mediaRecorder
        AudioRecorder.tempFile = tempFile
        AudioRecorder.outputFile = outputFile
        AudioRecorder.startTimeMillis = System.currentTimeMillis()
        return outputFile.absolutePath
    }
}
