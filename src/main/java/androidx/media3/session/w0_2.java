package androidx.media3.session;

public final class w0_2 implements Runnable {
    // Selects which target method run() dispatches to.
    public final int a;
    public final MediaSessionImpl b;
    public final MediaSession.ControllerInfo c;
    public final Runnable d;

    /**
     * The constructors differ only in parameter order. Runnable before ControllerInfo selects mode
     * 0, and ControllerInfo first selects mode 1.
     */
    public w0_2(MediaSessionImpl mediaSessionImpl, Runnable runnable, MediaSession.ControllerInfo controllerInfo) {
        this.a = 0;
        this.b = mediaSessionImpl;
        this.d = runnable;
        this.c = controllerInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both branches pass the same arguments in the same order. Only the target differs.
        switch (this.a) {
            case 0:
                MediaSessionImpl.H(this.b, this.c, this.d);
                return;
            default:
                MediaSessionImpl.A(this.b, this.c, this.d);
                return;
        }
    }

    public w0_2(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, Runnable runnable) {
        this.a = 1;
        this.b = mediaSessionImpl;
        this.c = controllerInfo;
        this.d = runnable;
    }
}
