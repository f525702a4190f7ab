// Stand-in for the Flutter embedding: messages pass in-process as objects, so a codec hands
// values on as they are.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
    T decodeMessage(Object message);
}
