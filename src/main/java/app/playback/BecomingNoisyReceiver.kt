/*
 * Handles the becoming-noisy broadcast in one of two modes chosen by kind. With kind 0 it reports
 * a route change that recommends a pause. With any other value it tears down the shared
 * AudioRecorder state and emits a recordingInterrupted event.
 */
package app.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import recording.recorder.AudioRecorder
import app.playback.PlaybackSessionManager.notifyRouteChange

class BecomingNoisyReceiver(val kind: Int) : BroadcastReceiver() {
    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        when (kind) {
            0 -> {
                if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    notifyRouteChange("oldDeviceUnavailable", pauseRecommended = true)
                }
            }
            else -> {
                if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    // The unlocked check only skips work. The recorder is read again under the
                    // AudioRecorder lock before use, because it may be cleared in between.
                    if (AudioRecorder.recorder != null) {
                        synchronized(AudioRecorder) {
                            val recorder = AudioRecorder.recorder
                            if (recorder != null) {
                                // Stop failures are swallowed and release still runs in finally.
                                // The recorder, temp file and output path are therefore cleared
                                // even when stopping throws.
                                try {
                                    recorder.stop()
                                } catch (_: Exception) {
                                } finally {
                                    try {
                                        AudioRecorder.recorder?.release()
                                    } catch (_: Exception) {
                                    }
                                }
                                AudioRecorder.recorder = null
                                val tmp = AudioRecorder.tempFile
                                if (tmp != null && tmp.exists()) {
                                    tmp.delete()
                                }
                                AudioRecorder.tempFile = null
                                AudioRecorder.outputFile = null
                            }
                        }
                        // The event is emitted whenever a recorder was seen before locking, even
                        // if it was already gone once the lock was taken.
                        RecorderEvents.emit(
                            mapOf(
                                "type" to "recordingInterrupted",
                                "reason" to "routeChange"
                            )
                        )
                    }
                }
            }
        }
    }
}
