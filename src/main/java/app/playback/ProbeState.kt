package app.playback

/** States of ConnectivityProbe.statusRef: idle, callers waiting (WaiterQueue), or a result. */
internal abstract class ProbeState

internal object ProbeIdle : ProbeState()

internal class ProbeResult(val value: Boolean)

internal abstract class WaiterBase
