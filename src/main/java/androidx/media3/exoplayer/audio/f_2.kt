package androidx.media3.exoplayer.audio

/** Outlined runnable of the shrunk build; kind picks the call that it makes. */
class f_2(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val value: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Boolean) -> Unit).invoke(value as Boolean)
            }
        }
    }
}
