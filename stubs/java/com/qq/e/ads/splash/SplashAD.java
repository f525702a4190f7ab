// Stand-in for the GDT ad SDK (an ad service, not rebuilt). A fetch ends in onNoAD unless a test
// made the SDK serve ads; then the ad loads, shows as a plain view in the given container and is
// dismissed after its display time, on the main thread as the SDK calls it.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    public static final long DISPLAY_MS = 3000;
    private final Context context;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchFullScreenAdOnly() {
        if (!GDTAdSdk.servesAds()) {
            handler.post(() -> listener.onNoAD(new AdError(4005, "No ad to serve (stand-in)")));
            return;
        }
        handler.post(() -> listener.onADLoaded(System.currentTimeMillis() + 30 * 60_000));
    }

    public void showFullScreenAd(ViewGroup container) {
        View ad = new View(context);
        ad.setBackgroundColor(Color.DKGRAY);
        container.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        handler.postDelayed(listener::onADDismissed, DISPLAY_MS);
    }
}
