package app.playback

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Debug

object IntegrityChecker {
    /** True when the app is not debuggable and no debugger is attached. */
    fun isTrustedRuntime(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0 &&
            !Debug.isDebuggerConnected()
}
