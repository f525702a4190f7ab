/*
 * Turns JSON text into the maps, lists and scalars that the standard message codec carries and
 * writes values back as JSON text for log lines.
 */
package cn.gartemex.player

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** JSON to the values that the standard message codec carries, and back. */
object Json {
    fun read(text: String): Any? = plain(JSONTokener(text).nextValue())

    private fun plain(v: Any?): Any? = when (v) {
        // JSONObject.NULL becomes a real null, as the codec expects.
        JSONObject.NULL -> null
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
        else -> v
    }

    /**
     * Slashes escaped by org.json are turned back so paths stay readable.
     */
    fun write(v: Any?): String = when (v) {
        null -> "null"
        is String -> JSONObject.quote(v)
        else -> JSONObject.wrap(v).toString().replace("\\/", "/")
    }
}
