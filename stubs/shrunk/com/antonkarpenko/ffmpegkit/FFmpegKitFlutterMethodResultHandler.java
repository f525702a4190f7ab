// Stand-in declaration of a shrunk-build member of a library that is not on the class path;
// nothing in the program calls it, so it does nothing.
package com.antonkarpenko.ffmpegkit;

import io.flutter.plugin.common.MethodChannel;

public final class FFmpegKitFlutterMethodResultHandler {
    public static void a(MethodChannel.Result result) {
    }
}
