package app.playback

/** NativePlayerView's states; Dart receives their names. */
enum class PlayerState { IDLE, LOADING, READY, PLAYING, PAUSED, ENDED, ERROR }
