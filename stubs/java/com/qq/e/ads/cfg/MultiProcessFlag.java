// Stand-in for the GDT ad SDK (an ad service, not rebuilt): the settings call that the app makes.
package com.qq.e.ads.cfg;

public final class MultiProcessFlag {
    public static void setMultiProcess(boolean multiProcess) {
    }
}
