// Stand-in for the Flutter embedding: values pass in-process as the objects that the standard
// codec decodes to (null, Boolean, Integer, Long, Double, String, byte[], List, Map).
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public Object decodeMessage(Object message) {
        return message;
    }
}
