/*
 * Small SharedPreferences readers, one for a capability flag and one for privacy consent.
 */
package app.playback

import android.content.Context
import android.content.ContextWrapper

internal const val PREFS_RUNTIME_STATE = "runtime_state_prefs"

internal const val KEY_CAPABILITY_FLAG_V2 = "capability_flag_v2"

/**
 * Defaults to false when the key was never written.
 */
internal fun isCapabilityEnabled(context: ContextWrapper): Boolean {
    val prefs = context.getSharedPreferences(PREFS_RUNTIME_STATE, Context.MODE_PRIVATE)
    return prefs.getBoolean(KEY_CAPABILITY_FLAG_V2, false)
}

/** Reads the agreed privacy policy version, migrating the legacy boolean flag. */
internal fun hasAgreedPrivacy(context: Context): Boolean {
    val prefs = context.getSharedPreferences(
        "privacy_policy_prefs", Context.MODE_PRIVATE
    )
    // First read after the legacy flag: true becomes version 1, and false or absent becomes 0. The
    // old key is dropped, so later calls take the int branch.
    val agreedVersion = if (prefs.contains("privacy_agreed_version")) {
        prefs.getInt("privacy_agreed_version", 0)
    } else {
        val legacy = if (prefs.getBoolean("privacy_agreed", false)) 1 else 0
        prefs.edit().putInt("privacy_agreed_version", legacy).remove("privacy_agreed").apply()
        legacy
    }
    return agreedVersion > 0
}
