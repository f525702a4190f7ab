package androidx.media3.exoplayer.analytics;

import android.content.Context;
import android.media.MediaRecorder;
import androidx.annotation.RequiresApi;

/** Outlined API 31 call of the shrunk build. */
public final class A_2 {
    @RequiresApi(31)
    public static MediaRecorder f(Context context) {
        return new MediaRecorder(context);
    }
}
