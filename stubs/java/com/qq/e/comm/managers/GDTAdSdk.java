// Stand-in for the GDT ad SDK (an ad service, not rebuilt). Start always succeeds, on the main
// thread; it serves no ad unless a test's own call to setServeAds(true) asks it to.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GDTAdSdk {
    static boolean serveAds = false;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onStartSuccess);
    }

    /** For tests only: makes the splash and rewarded ads that load from now on serve an ad. */
    public static void setServeAds(boolean serve) {
        serveAds = serve;
    }

    public static boolean servesAds() {
        return serveAds;
    }
}
