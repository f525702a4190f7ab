/*
 * Structural equality that compares primitive arrays, object arrays, lists and maps by content and
 * recurses into nested values. A separate helper wraps an InvocationHandler in a dynamic proxy.
 */
package util

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object DeepEquals {

    @JvmStatic
    fun <T : Any> createProxy(type: Class<T>, handler: InvocationHandler?): T? {
        // A null handler yields null instead of a proxy. type must be an interface for Proxy to
        // accept it.
        if (handler == null) return null
        return type.cast(
            Proxy.newProxyInstance(
                DeepEquals::class.java.classLoader,
                arrayOf(type),
                handler,
            ),
        )
    }

    /**
     * Both sides must be the same kind of container. An IntArray against a List of the same
     * numbers therefore falls to == and gives false. Sets and other collections use their own
     * equals.
     */
    @JvmStatic
    fun deepEquals(a: Any?, b: Any?): Boolean = when {
        a is ByteArray && b is ByteArray -> a.contentEquals(b)
        a is IntArray && b is IntArray -> a.contentEquals(b)
        a is LongArray && b is LongArray -> a.contentEquals(b)
        a is DoubleArray && b is DoubleArray -> a.contentEquals(b)
        a is FloatArray && b is FloatArray -> a.contentEquals(b)
        a is ShortArray && b is ShortArray -> a.contentEquals(b)
        a is CharArray && b is CharArray -> a.contentEquals(b)
        a is BooleanArray && b is BooleanArray -> a.contentEquals(b)
        a is Array<*> && b is Array<*> -> {
            if (a.size != b.size) false
            else a.indices.all { deepEquals(a[it], b[it]) }
        }
        a is List<*> && b is List<*> -> {
            if (a.size != b.size) false
            else a.indices.all { i -> deepEquals(a[i], b[i]) }
        }
        a is Map<*, *> && b is Map<*, *> -> {
            // Equal sizes plus every key of a found in b with a deep-equal value mean the maps
            // hold the same entries. containsKey keeps a missing key apart from a key mapped to
            // null.
            if (a.size != b.size) false
            else a.all { (k, v) -> b.containsKey(k) && deepEquals(v, b[k]) }
        }
        else -> a == b
    }

}
