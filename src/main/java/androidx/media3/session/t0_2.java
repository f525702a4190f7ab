package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.session.legacy.MediaSessionManager;

import com.google.common.collect.ImmutableList;

public final class t0_2 implements Runnable {
    // Selects which target method run() dispatches to.
    public final int a;
    public final Object c;
    public final Object d;
    public final boolean b;
    public final Object e;
    public final Object f;

    /**
     * The caller picks the mode, so the stored types must match that branch's casts. Mode 1 also
     * has its own typed constructor.
     */
    public t0_2(Object receiver, Object firstArg, Object secondArg, Object thirdArg, boolean flag, int mode) {
        this.a = mode;
        this.c = receiver;
        this.d = firstArg;
        this.e = secondArg;
        this.f = thirdArg;
        this.b = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any mode other than 0 or 1 reaches the MediaSessionServiceStub branch.
        switch (this.a) {
            case 0:
                MediaNotificationManager.e((MediaNotificationManager) this.c, (MediaSession) this.d, (ImmutableList) this.e, (Q) this.f, this.b);
                return;
            case 1:
                // Here the flag sits between the items and the controller info, whereas the other
                // two branches pass it last.
                MediaSessionImpl$1.a((MediaSessionImpl$1) this.c, (MediaSession.MediaItemsWithStartPosition) this.d, this.b, (MediaSession.ControllerInfo) this.e, (Player.Commands) this.f);
                return;
            default:
                MediaSessionService.MediaSessionServiceStub.a((MediaSessionService.MediaSessionServiceStub) this.c, (IMediaController) this.d, (MediaSessionManager.RemoteUserInfo) this.e, (ConnectionRequest) this.f, this.b);
                return;
        }
    }

    /**
     * Fixes mode 1, so the casts in that branch always match what was stored.
     */
    public t0_2(MediaSessionImpl$1 sessionImplCallback, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition, boolean flag, MediaSession.ControllerInfo controllerInfo, Player.Commands commands) {
        this.a = 1;
        this.c = sessionImplCallback;
        this.d = mediaItemsWithStartPosition;
        this.b = flag;
        this.e = controllerInfo;
        this.f = commands;
    }
}
