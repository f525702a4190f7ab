// Stand-in for the Flutter embedding. Dart sends MethodCall "listen" or "cancel"; events go to
// Dart as [event].
package io.flutter.plugin.common;

import java.util.Arrays;

/**
 * Unlike Flutter, the sink lacks error and endOfStream, and any method but listen cancels, where
 * Flutter replies not implemented.
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if (call.method.equals("listen")) {
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, Arrays.asList(event), null);
                    }
                });
            } else {
                handler.onCancel(call.arguments);
            }
            reply.reply(Arrays.asList((Object) null));
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
