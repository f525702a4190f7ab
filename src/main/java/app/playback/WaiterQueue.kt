package app.playback

/**
 * Keeps the list it is given: the callers waiting for the running probe's result.
 */
internal class WaiterQueue(val waiters: MutableList<(Boolean) -> Unit>) : WaiterBase()
