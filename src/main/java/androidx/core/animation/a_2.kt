package androidx.core.animation

import androidx.media3.exoplayer.audio.f_2
import app.playback.ConnectivityProbe
import app.playback.ProbeResult
import app.playback.WaiterQueue

/** Outlined callback of the shrunk build; kind picks what it does with the value. */
class a_2(@JvmField val kind: Int) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        when (kind) {
            5 -> {
                // Ends a connectivity probe: the result is kept for later callers and posted to
                // every caller queued meanwhile.
                val previous = ConnectivityProbe.statusRef.getAndSet(ProbeResult(value))
                (previous as? WaiterQueue)?.waiters?.forEach {
                    ConnectivityProbe.mainHandler.post(f_2(2, it, value))
                }
            }
        }
    }
}
