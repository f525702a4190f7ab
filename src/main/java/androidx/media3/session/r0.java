package androidx.media3.session;

import java.util.List;

/**
 * Runnable holding a receiver, an int and two object arguments, forwarded to one of three static
 * targets chosen by a.
 */
public final class r0 implements Runnable {
    // Selects which target method run() dispatches to.
    public final int a;
    public final Object c;
    public final Object d;
    public final Object e;
    public final int b;

    /**
     * Always selects mode 2, so run() takes the default branch. Unlike the general constructor,
     * seq comes last here.
     */
    public r0(MediaSessionStub.SessionTask sessionTask, MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        this.a = 2;
        this.c = sessionTask;
        this.d = mediaSessionImpl;
        this.e = controllerInfo;
        this.b = seq;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Casts depend on the constructor having stored the types that this mode expects. A
        // mismatch throws ClassCastException only when run() executes.
        switch (this.a) {
            case 0:
                MediaNotificationManager mediaNotificationManager = (MediaNotificationManager) this.c;
                int notificationId = this.b;
                MediaSession mediaSession = (MediaSession) this.d;
                MediaNotification mediaNotification = (MediaNotification) this.e;
                MediaNotificationManager.a(mediaNotificationManager, notificationId, mediaSession, mediaNotification);
                return;
            case 1:
                MediaSessionLegacyStub$2 legacyStubCallback = (MediaSessionLegacyStub$2) this.c;
                int index = this.b;
                List list = (List) this.d;
                MediaSession.ControllerInfo controllerInfo = (MediaSession.ControllerInfo) this.e;
                MediaSessionLegacyStub$2.a(legacyStubCallback, index, list, controllerInfo);
                return;
            default:
                MediaSessionStub.n0((MediaSessionStub.SessionTask) this.c, (MediaSessionImpl) this.d, (MediaSession.ControllerInfo) this.e, this.b);
                return;
        }
    }

    /**
     * The caller picks the mode, so the arguments must match the casts of that branch. Any value
     * other than 0 or 1 reaches the default branch.
     */
    public r0(Object receiver, int intArg, Object firstArg, Object secondArg, int mode) {
        this.a = mode;
        this.c = receiver;
        this.b = intArg;
        this.d = firstArg;
        this.e = secondArg;
    }
}
