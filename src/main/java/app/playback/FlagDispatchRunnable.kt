package app.playback

import android.content.Context
import cn.gartemex.player.AppApplication

/** Kind 0 records the integrity result as the flag that isCapabilityEnabled reads. */
class FlagDispatchRunnable(
    @JvmField val value: Boolean,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> AppApplication.instance.getSharedPreferences(PREFS_RUNTIME_STATE, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_CAPABILITY_FLAG_V2, value).apply()
        }
    }
}
