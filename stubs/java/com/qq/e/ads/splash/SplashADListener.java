// Stand-in for the GDT ad SDK (an ad service, not rebuilt): the splash ad's callbacks.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADLoaded(long expireTimestamp);

    void onADTick(long millisUntilFinished);

    void onADClicked();

    void onADDismissed();

    void onADExposure();

    void onADPresent();

    void onNoAD(AdError error);
}
