package app.playback

/**
 * Pairs a command name with its arguments; args may be null.
 */
typealias NativePlayerCommand = PlayerCommand

data class PlayerCommand(
    val name: String,
    val args: Map<*, *>?
)
