// Stand-in for the com.sdk helper library (not served): logs through android.util.Log.
package com.sdk.log;

import android.util.Log;

public final class Logger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
