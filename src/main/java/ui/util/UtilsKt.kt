/*
 * Collects small stateless inline helpers, each wrapping one or two library calls. They cover
 * unsigned conversions and arithmetic, element access passed to a callback, builder setup, filling
 * SparseArrays and maps, and creating Android views with an id. Being inline, each body is copied
 * into its caller. The file-level suppressions let these public inline bodies reference members
 * that would otherwise be invisible to them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")

package ui.util

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.lorradex.builder.ObjectBuilder
import com.lorradex.model.TypedEntry
import kotlinx.coroutines.flow.noImpl

// Always throws through the flow library's noImpl().
@Suppress("NOTHING_TO_INLINE")
inline fun unsupportedOperation(): Nothing {
    noImpl()
}

/**
 * toUInt reinterprets the bits, so a negative `i` wraps modulo 2^32. For example, plusUInt(5u, -1)
 * adds 4294967295u and yields 4u.
 */
inline fun plusUInt(ui: UInt, i: Int): UInt {
    return ui + i.toUInt()
}

inline fun plusEndInclusive(intRange: IntRange, i: Int): Int {
    // This is plain Int addition, so it wraps on overflow. For an empty range such as 1..0, `last`
    // is 0.
    return intRange.last + i
}

inline fun count(text: CharSequence, name1: String, predicate: (Char) -> Boolean, name2: String): Int {
    // Counts the characters that match the predicate; an empty text gives 0.
    return text.count(predicate)
}

inline fun sequenceIteratorOf(sequence: Sequence<Any>, name1: String, x: (Any) -> Unit, name2: String): Iterator<Any> {
    // Only the iterator is returned; `x` is not called here.
    return sequence.iterator()
}

inline fun iteratorOf(iterable: Iterable<Any>, name1: String, x: (Any) -> Unit, name2: String): Iterator<Any> {
    // As above, `x` is never invoked; the caller drives the iteration.
    return iterable.iterator()
}

inline fun obtainBuilder(key: Int, type: Class<*>): ObjectBuilder {
    // Returns the builder with key and type set, but not built, so the caller can continue
    // configuring it.
    return ObjectBuilder.newBuilder().withKey(key).withType(type)
}

inline fun obtainSparseArray(key: Int, type: Class<*>): SparseArray<*> {
    // Same setup as obtainBuilder, but the result is built and returned as a SparseArray.
    return ObjectBuilder.newBuilder().withKey(key).withType(type).build()
}

// Callback unpacking functions

inline fun invokeUShort(array: ShortArray, index: Int, callback: (UShort) -> Any): Any {
    // An index outside the array throws. The conversion keeps the bits, so a stored -1 reaches the
    // callback as 65535u.
    return callback(array[index].toUShort())
}

inline fun invokeUByte(array: ByteArray, index: Int, callback: (UByte) -> Any): Any {
    // A byte of -1 reaches the callback as 255u.
    return callback(array[index].toUByte())
}

inline fun invokeUInt(array: IntArray, index: Int, callback: (UInt) -> Any): Any {
    // An int of -1 reaches the callback as 4294967295u.
    return callback(array[index].toUInt())
}

inline fun invokeCharAt(text: CharSequence, index: Int, callback: (Char) -> Any): Any {
    // An index outside 0 until length throws before the callback runs.
    return callback(text[index])
}

inline fun invokeULong(array: LongArray, index: Int, callback: (ULong) -> Any): Any {
    // A long of -1 reaches the callback as ULong.MAX_VALUE.
    return callback(array[index].toULong())
}

inline fun hasMatchingType(typed: TypedEntry, type: String): Boolean {
    // TextUtils.equals compares by content and treats two nulls as equal.
    return TextUtils.equals(typed.descriptor().type, type)
}

// SparseArray putter functions

inline fun putIntAndString(int: Int, arr: SparseArray<Any>, key1: Int, key2: Int, value: String) {
    // If key1 equals key2, the second put overwrites the first, so only `value` remains.
    arr.put(key1, int)
    arr.put(key2, value)
}

inline fun putIntAndClass(int: Int, arr: SparseArray<Any>, key1: Int, key2: Int, value: Class<*>) {
    arr.put(key1, int)
    arr.put(key2, value)
}

inline fun putIntPair(int: Int, arr: SparseArray<Any>, key1: Int, int2: Int, key2: Int) {
    arr.put(key1, int)
    arr.put(key2, int2)
}

// Collection initialization patterns

inline fun putNewListInMap(map: MutableMap<Any, Any>, key: Any): ArrayList<Any> {
    val value = ArrayList<Any>()
    // Any existing value under `key` is replaced. The new empty list is returned so the caller can
    // fill it in place.
    map[key] = value
    return value
}

inline fun putNewListInLinkedMap(map: LinkedHashMap<Any, Any>, key: Any): ArrayList<Any> {
    // In a LinkedHashMap, replacing an existing key keeps that key's original insertion position.
    val value = ArrayList<Any>()
    map[key] = value
    return value
}

// Simple inline utilities

inline fun concatWithChar(str: String, extra: Int, c: Char): String {
    // Example: concatWithChar("a", 12, ';') gives "a12;".
    return StringBuilder(str).append(extra).append(c).toString()
}

inline fun createLinearLayout(ctx: Context, @IdRes id: Int): LinearLayout {
    // The view creators set only the id; no layout params are attached.
    return LinearLayout(ctx).apply { this.id = id }
}

inline fun createMapOf(key: String, value: String): HashMap<String, String> {
    // Returns a mutable map holding exactly one entry.
    return HashMap<String, String>().apply { put(key, value) }
}

inline fun setIdAndCreateParams(textView: TextView, @IdRes id: Int, width: Int, height: Int): LinearLayout.LayoutParams {
    // The params are returned but not applied to textView, so the caller still has to attach them.
    textView.id = id
    return LinearLayout.LayoutParams(width, height)
}

inline fun createImageView(ctx: Context, @IdRes id: Int): ImageView {
    return ImageView(ctx).apply { this.id = id }
}

inline fun createRelativeLayout(ctx: Context, @IdRes id: Int): RelativeLayout {
    return RelativeLayout(ctx).apply { this.id = id }
}

inline fun createTextView(ctx: Context, @IdRes id: Int): TextView {
    return TextView(ctx).apply { this.id = id }
}
