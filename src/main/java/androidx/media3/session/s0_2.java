package androidx.media3.session;

public final class s0_2 implements Runnable {
    // Selects which target method run() dispatches to.
    public final int a;
    public final Object c;
    public final Object d;
    public final Object e;
    /**
     * Here b is a boolean flag, not an int as in the sibling classes.
     */
    public final boolean b;

    public s0_2(MediaNotificationManager mediaNotificationManager, MediaSession mediaSession, MediaNotification mediaNotification, boolean flag) {
        this.a = 0;
        this.c = mediaNotificationManager;
        this.d = mediaSession;
        this.e = mediaNotification;
        this.b = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each constructor fixes a, so the mode always matches the types that constructor stored.
        switch (this.a) {
            case 0:
                MediaNotificationManager.b((MediaNotificationManager) this.c, (MediaSession) this.d, (MediaNotification) this.e, this.b);
                return;
            default:
                // The flag is passed before the controller info, following the constructor's
                // parameter order rather than the field order.
                MediaSessionLegacyStub$1.a((MediaSessionLegacyStub$1) this.c, (MediaSession.MediaItemsWithStartPosition) this.d, this.b, (MediaSession.ControllerInfo) this.e);
                return;
        }
    }

    public s0_2(MediaSessionLegacyStub$1 legacyStubCallback, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition, boolean flag, MediaSession.ControllerInfo controllerInfo) {
        this.a = 1;
        this.c = legacyStubCallback;
        this.d = mediaItemsWithStartPosition;
        this.b = flag;
        this.e = controllerInfo;
    }
}
