package app.playback

/**
 * Keeps the list it is given. The element type is unchecked.
 */
internal class WaiterQueue(val waiters: List<*>) : WaiterBase()
