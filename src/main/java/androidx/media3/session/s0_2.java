/*
 * Defers one of two static calls behind a Runnable, each taking a receiver, two objects and a
 * flag. Which constructor is used decides which call run() makes.
 */
package androidx.media3.session;

public final class s0_2 implements Runnable {
    // Selects which target method run() dispatches to.
    public final int mode;
    public final Object receiver;
    public final Object firstArg;
    public final Object secondArg;
    public final boolean flag;

    /**
     * Sets mode 0, so run() forwards the manager, session, notification and flag to
     * MediaNotificationManager.b in that order.
     */
    public s0_2(MediaNotificationManager mediaNotificationManager, MediaSession mediaSession, MediaNotification mediaNotification, boolean flag) {
        this.mode = 0;
        this.receiver = mediaNotificationManager;
        this.firstArg = mediaSession;
        this.secondArg = mediaNotification;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each constructor fixes the mode, so it always matches the types that constructor stored.
        switch (this.mode) {
            case 0:
                MediaNotificationManager.b((MediaNotificationManager) this.receiver, (MediaSession) this.firstArg, (MediaNotification) this.secondArg, this.flag);
                return;
            default:
                // Here the flag is passed second, ahead of the controller info, while the mode 0
                // call passes it last.
                MediaSessionLegacyStub$1.a((MediaSessionLegacyStub$1) this.receiver, (MediaSession.MediaItemsWithStartPosition) this.firstArg, this.flag, (MediaSession.ControllerInfo) this.secondArg);
                return;
        }
    }

    /**
     * Sets mode 1. firstArg holds the items with start position and secondArg the controller info,
     * which matches the default branch's casts.
     */
    public s0_2(MediaSessionLegacyStub$1 legacyStubCallback, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition, boolean flag, MediaSession.ControllerInfo controllerInfo) {
        this.mode = 1;
        this.receiver = legacyStubCallback;
        this.firstArg = mediaItemsWithStartPosition;
        this.flag = flag;
        this.secondArg = controllerInfo;
    }
}
