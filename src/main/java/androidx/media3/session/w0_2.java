/*
 * Defers a MediaSessionImpl call on a session, a controller and a Runnable. The two constructors
 * differ only in argument order, and that order selects the target.
 */
package androidx.media3.session;

public final class w0_2 implements Runnable {
    // Selects which target method run() dispatches to.
    public final int mode;
    public final MediaSessionImpl sessionImpl;
    public final MediaSession.ControllerInfo controllerInfo;
    public final Runnable runnable;

    /**
     * Passing the Runnable before the controller info gives mode 0, which calls
     * MediaSessionImpl.H.
     */
    public w0_2(MediaSessionImpl mediaSessionImpl, Runnable runnable, MediaSession.ControllerInfo controllerInfo) {
        this.mode = 0;
        this.sessionImpl = mediaSessionImpl;
        this.runnable = runnable;
        this.controllerInfo = controllerInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MediaSessionImpl.H(this.sessionImpl, this.controllerInfo, this.runnable);
                return;
            default:
                MediaSessionImpl.A(this.sessionImpl, this.controllerInfo, this.runnable);
                return;
        }
    }

    /**
     * Passing the controller info before the Runnable gives mode 1, which run() sends to
     * MediaSessionImpl.A. Swapping the arguments at a call site therefore changes the target.
     */
    public w0_2(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, Runnable runnable) {
        this.mode = 1;
        this.sessionImpl = mediaSessionImpl;
        this.controllerInfo = controllerInfo;
        this.runnable = runnable;
    }
}
