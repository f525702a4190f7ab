package com.google.common.io;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.RequiresApi;

/** Outlined API 26 call of the shrunk build. */
public final class b {
    @RequiresApi(26)
    public static void u(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
