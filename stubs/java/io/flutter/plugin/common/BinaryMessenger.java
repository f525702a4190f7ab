// Stand-in for the Flutter embedding (not served by any registry): messages pass in-process as
// objects, not as encoded bytes. The Dart side is whoever drives the messenger (RunApp, tests).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message to Dart on a channel; reply gets Dart's answer, or null when none. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or with null, clears) the app's handler for messages that Dart sends on a channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
