/*
 * Reacts to audio output devices appearing or disappearing and reports a route change only when at
 * least one affected device counts as external. Losing such a device recommends a pause; gaining
 * one does not.
 */
package app.playback

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import app.playback.PlaybackSessionManager.isExternalOutput
import app.playback.PlaybackSessionManager.notifyRouteChange

class AudioDeviceListener : AudioDeviceCallback() {
    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
        if (addedDevices.filter { isExternalOutput(it) }.isNotEmpty()) {
            notifyRouteChange("newDeviceAvailable", pauseRecommended = false)
        }
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
        if (removedDevices.filter { isExternalOutput(it) }.isNotEmpty()) {
            notifyRouteChange("oldDeviceUnavailable", pauseRecommended = true)
        }
    }
}
