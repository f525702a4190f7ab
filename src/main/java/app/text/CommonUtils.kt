/*
 * Static helpers, exposed to Java through JvmStatic, that build strings and StringBuilders, do
 * small arithmetic, make RelativeLayout params and fill a SparseArray. Many take a caller's
 * StringBuilder and append to it, so that builder is changed as well as read out as a String. The
 * newBuilder variants instead return the builder so the caller can keep appending. The object
 * holds no state of its own.
 */
package app.text

import android.util.SparseArray
import android.widget.RelativeLayout
import com.sdk.log.Logger
import java.util.concurrent.atomic.AtomicInteger

object CommonUtils {

    /**
     * Appends the throwable's message to sb, which writes the text null when the message is null,
     * then logs the whole builder under tag.
     */
    @JvmStatic
    fun reportError(e: Throwable, sb: StringBuilder, tag: String) {
        sb.append(e.message); Logger.log(tag, sb.toString())
    }

    @JvmStatic
    fun concatPair(a: String, b: String): String = a + b

    @JvmStatic
    fun concatTriple(a: String, b: String, c: String): String = a + b + c

    /**
     * Shifts a by b, scales the result by c, then adds d: a=5, b=1, c=2, d=3 gives (5-1)*2+3 = 11.
     */
    @JvmStatic
    fun scaleOffset(a: Float, b: Float, c: Float, d: Float): Float = (a - b) * c + d

    /**
     * Unsigned and signed 64-bit multiplication keep the same low 64 bits, so overflow wraps the
     * same way: -1 times 2 comes back as -2.
     */
    @JvmStatic
    fun multiplyUnsigned(a: Long, b: Long): Long = (a.toULong() * b.toULong()).toLong()

    /**
     * The rule is added without an anchor view id.
     */
    @JvmStatic
    fun createLayoutParams(w: Int, h: Int, rule: Int): RelativeLayout.LayoutParams =
        RelativeLayout.LayoutParams(w, h).apply { addRule(rule) }

    /**
     * index counts from the end starting at 1, so index 1 is the last element. Index 0, or any
     * value above the list's size, falls outside the list and throws.
     */
    @JvmStatic
    fun getFromEnd(list: List<Any?>, index: Int): Any? = list[list.size - index]

    @JvmStatic
    fun appendCharToString(c: Char, str: String, sb: StringBuilder): String {
        sb.append(c)
        return sb.toString()
    }

    /**
     * Interleaves strings and numbers as a, first, b, second, c: (3, 4, "x", "-", "y") gives
     * "x3-4y".
     */
    @JvmStatic
    fun joinWithNumbers(first: Int, second: Int, a: String, b: String, c: String): String {
        val sb = StringBuilder(a)
        sb.append(first)
        sb.append(b)
        sb.append(second)
        sb.append(c)
        return sb.toString()
    }

    @JvmStatic
    fun prependInt(value: Int, prefix: String): String {
        val sb = StringBuilder(prefix)
        sb.append(value)
        return sb.toString()
    }

    @JvmStatic
    fun concatIntStrings(value: Int, a: String, b: String): String {
        val sb = StringBuilder(a)
        sb.append(value)
        sb.append(b)
        return sb.toString()
    }

    @JvmStatic
    fun appendLongAndString(l: Long, str: String, sb: StringBuilder): String {
        sb.append(l)
        sb.append(str)
        return sb.toString()
    }

    /**
     * The boxed number's runtime class is used, so an Int argument yields java.lang.Integer
     * followed by suffix.
     */
    @JvmStatic
    fun classNameWith(number: Number, suffix: String): String {
        val className = number.javaClass.name
        return className + suffix
    }

    @JvmStatic
    fun concatLong(prefix: String, available: Long): String {
        val sb = StringBuilder(prefix)
        sb.append(available)
        return sb.toString()
    }

    @JvmStatic
    fun concatStrings(a: String, b: String): String {
        val sb = StringBuilder(a)
        sb.append(b)
        return sb.toString()
    }

    @JvmStatic
    fun concatStringTriple(a: String, b: String, c: String): String {
        val sb = StringBuilder(a)
        sb.append(b)
        sb.append(c)
        return sb.toString()
    }

    @JvmStatic
    fun appendIntAndChar(a: StringBuilder, b: Int, c: Char): String {
        a.append(b)
        a.append(c)
        return a.toString()
    }

    @JvmStatic
    fun appendIntAndString(a: StringBuilder, b: Int, c: String): String {
        a.append(b)
        a.append(c)
        return a.toString()
    }

    @JvmStatic
    fun appendTwoStrings(sb: StringBuilder, a: String, b: String): String {
        sb.append(a)
        sb.append(b)
        return sb.toString()
    }

    /**
     * incrementAndGet returns the counter's new value, so a counter at 0 appends 1, and each call
     * gets a distinct number even across threads.
     */
    @JvmStatic
    fun appendNextId(counter: AtomicInteger, sb: StringBuilder): String {
        sb.append(counter.incrementAndGet())
        return sb.toString()
    }

    /**
     * Uses the same order as joinWithNumbers but returns the builder itself, ready for further
     * appends.
     */
    @JvmStatic
    fun newBuilderWithParts(first: Int, second: Int, a: String, b: String, c: String): StringBuilder {
        val sb = StringBuilder(a)
        sb.append(first)
        sb.append(b)
        sb.append(second)
        sb.append(c)
        return sb
    }

    @JvmStatic
    fun newBuilderIntStrings(value: Int, prefix: String, suffix: String): StringBuilder {
        val sb = StringBuilder(prefix)
        sb.append(value)
        sb.append(suffix)
        return sb
    }

    /**
     * The result is a new builder holding only sSelf.
     */
    @JvmStatic
    fun builderFromSuffix(pSuffix: CharSequence, pLocal: String, pPrefix: CharSequence, v: String, sSelf: CharSequence): StringBuilder =
        StringBuilder().append(sSelf)

    @JvmStatic
    fun appendSuffixChecked(k: CharSequence, r: String, a: Function1<*, *>, b: String, c: CharSequence): StringBuilder =
        StringBuilder().append(c)

    @JvmStatic
    fun appendSuffixChecked2(k: CharSequence, r: String, a: Function2<*, *, *>, b: String, c: CharSequence): StringBuilder =
        StringBuilder().append(c)

    @JvmStatic
    fun newBuilderConcat(a: String, b: String): StringBuilder =
        StringBuilder().append(a).append(b)

    @JvmStatic
    fun newBuilderTriple(a: String, b: String, c: String): StringBuilder =
        StringBuilder(a).append(b).append(c)

    /**
     * The sum can overflow Int and wrap before cb sees it.
     */
    @JvmStatic
    fun invokeWithSum(a: Int, b: Int, cb: Function1<Int, *>) {
        cb.invoke(a + b)
    }

    /**
     * Both values are boxed into the array. If intKey equals boolKey, the boolean is put second
     * and replaces the int.
     */
    @JvmStatic
    fun putIntAndBool(intValue: Int, array: SparseArray<Any?>, intKey: Int, boolValue: Boolean, boolKey: Int) {
        array.put(intKey, intValue)
        array.put(boolKey, boolValue)
    }
}
