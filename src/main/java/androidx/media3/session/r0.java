/*
 * Captures the arguments of a later static call so the call can run wherever a Runnable is
 * accepted. run() casts the stored fields back to the types that the chosen target takes.
 */
package androidx.media3.session;

import java.util.List;

/**
 * Runnable holding a receiver, an int and two object arguments, forwarded to one of three static
 * targets chosen by mode.
 */
public final class r0 implements Runnable {
    // Selects which target method run() dispatches to.
    public final int mode;
    public final Object receiver;
    public final Object firstArg;
    public final Object secondArg;
    public final int intArg;

    /**
     * Fixes mode at 2, which run() sends to the default branch and MediaSessionStub.n0. The
     * session task, session and controller go into receiver, firstArg and secondArg.
     */
    public r0(MediaSessionStub.SessionTask sessionTask, MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        this.mode = 2;
        this.receiver = sessionTask;
        this.firstArg = mediaSessionImpl;
        this.secondArg = controllerInfo;
        this.intArg = seq;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Modes 0 and 1 need the matching types in receiver, firstArg and secondArg, or the casts
        // throw ClassCastException. Every other mode, including 2, goes to n0.
        switch (this.mode) {
            case 0:
                MediaNotificationManager.a((MediaNotificationManager) this.receiver, this.intArg, (MediaSession) this.firstArg, (MediaNotification) this.secondArg);
                return;
            case 1:
                MediaSessionLegacyStub$2.a((MediaSessionLegacyStub$2) this.receiver, this.intArg, (List) this.firstArg, (MediaSession.ControllerInfo) this.secondArg);
                return;
            default:
                MediaSessionStub.n0((MediaSessionStub.SessionTask) this.receiver, (MediaSessionImpl) this.firstArg, (MediaSession.ControllerInfo) this.secondArg, this.intArg);
                return;
        }
    }

    /**
     * The caller picks the mode and must supply objects whose types match that mode's casts in
     * run(). The int comes second here, while n0 takes it last.
     */
    public r0(Object receiver, int intArg, Object firstArg, Object secondArg, int mode) {
        this.mode = mode;
        this.receiver = receiver;
        this.intArg = intArg;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }
}
