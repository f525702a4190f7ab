/*
 * Pairs a command name with its optional, loosely typed argument map.
 */
package app.playback

data class NativePlayerCommand(
    val name: String,
    val args: Map<*, *>?
)
