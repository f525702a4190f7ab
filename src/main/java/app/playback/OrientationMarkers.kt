/*
 * Tracks display rotation and mirrors it as two empty marker files in the activity's cache
 * directory. "landscape" exists for either landscape rotation, and "landscape_left" only for
 * ROTATION_90. updateOrientation reads the rotation and rewrites the markers only when it changed.
 * updateMarkerFiles uses the activity field, not the activity passed in, so it does nothing until
 * that field is assigned.
 */
package app.playback

import android.view.Surface
import cn.gartemex.player.MainActivity
import java.io.File

class OrientationMarkers {
    var orientation = Surface.ROTATION_0
    var activity: MainActivity? = null

    fun updateMarkerFiles() {
        // With no activity assigned, the files stay untouched even though updateOrientation has
        // already stored the new orientation.
        val currentActivity = activity ?: return
        val isLandscapeLeft = orientation == Surface.ROTATION_90
        val isAnyLandscape =
            orientation == Surface.ROTATION_270 || orientation == Surface.ROTATION_90

        // Phones keep the markers unchanged while turned upside down
        val isTablet = currentActivity.resources.configuration.smallestScreenWidthDp >= 600
        // On tablets, meaning a smallest width of at least 600 dp, ROTATION_180 clears both
        // markers.
        if (!isTablet && orientation == Surface.ROTATION_180) {
            return
        }

        val cacheDir = currentActivity.cacheDir

        val landscapeLeftFile = File(cacheDir, "landscape_left")
        // Creation failures are ignored, so a marker may still be missing afterwards. Deletion
        // happens only for an existing file.
        if (isLandscapeLeft) {
            if (!landscapeLeftFile.exists()) {
                try {
                    landscapeLeftFile.createNewFile()
                } catch (_: Exception) {
                }
            }
        } else {
            if (landscapeLeftFile.exists()) {
                landscapeLeftFile.delete()
            }
        }

        val landscapeFile = File(cacheDir, "landscape")
        if (isAnyLandscape) {
            if (!landscapeFile.exists()) {
                try {
                    landscapeFile.createNewFile()
                } catch (_: Exception) {
                }
            }
        } else {
            if (landscapeFile.exists()) {
                landscapeFile.delete()
            }
        }
    }

    fun updateOrientation(newActivity: MainActivity) {
        @Suppress("DEPRECATION")
        val display = newActivity.windowManager.defaultDisplay
        val rotation = display.rotation
        val newOrientation =
            when (rotation) {
                Surface.ROTATION_0 -> Surface.ROTATION_0
                Surface.ROTATION_90 -> Surface.ROTATION_90
                Surface.ROTATION_180 -> Surface.ROTATION_180
                Surface.ROTATION_270 -> Surface.ROTATION_270
                else -> Surface.ROTATION_0
            }

        // Rotations outside the four constants count as ROTATION_0. For example, going from 0 to
        // 90 creates both files, and going from 90 to 270 deletes only landscape_left.
        if (newOrientation != -1 && newOrientation != orientation) {
            orientation = newOrientation
            updateMarkerFiles()
        }
    }

    companion object {
        @JvmField
        var instance: OrientationMarkers? = null
    }
}
