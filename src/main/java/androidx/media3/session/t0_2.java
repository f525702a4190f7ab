/*
 * Defers one of three static calls behind a Runnable. It keeps a receiver, three objects and a
 * flag until run() casts them back for the target that mode picks.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.session.legacy.MediaSessionManager;

import com.google.common.collect.ImmutableList;

public final class t0_2 implements Runnable {
    // Selects which target method run() dispatches to.
    public final int mode;
    public final Object receiver;
    public final Object firstArg;
    public final boolean flag;
    public final Object secondArg;
    public final Object thirdArg;

    /**
     * Mode 0 expects a notification manager, a session, an ImmutableList and a Q. Any value other
     * than 0 or 1 reaches the service stub's a with a controller, remote user info and a
     * connection request. Types that do not match the mode make run() throw ClassCastException.
     */
    public t0_2(Object receiver, Object firstArg, Object secondArg, Object thirdArg, boolean flag, int mode) {
        this.mode = mode;
        this.receiver = receiver;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MediaNotificationManager.e((MediaNotificationManager) this.receiver, (MediaSession) this.firstArg, (ImmutableList) this.secondArg, (Q) this.thirdArg, this.flag);
                return;
            case 1:
                // The flag is passed right after the items, before the controller info and
                // commands, while the other two branches pass it last.
                MediaSessionImpl$1.a((MediaSessionImpl$1) this.receiver, (MediaSession.MediaItemsWithStartPosition) this.firstArg, this.flag, (MediaSession.ControllerInfo) this.secondArg, (Player.Commands) this.thirdArg);
                return;
            default:
                MediaSessionService.MediaSessionServiceStub.a((MediaSessionService.MediaSessionServiceStub) this.receiver, (IMediaController) this.firstArg, (MediaSessionManager.RemoteUserInfo) this.secondArg, (ConnectionRequest) this.thirdArg, this.flag);
                return;
        }
    }

    /**
     * Sets mode 1 and stores the commands in thirdArg so that the mode 1 branch can cast them back
     * to Player.Commands.
     */
    public t0_2(MediaSessionImpl$1 sessionImplCallback, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition, boolean flag, MediaSession.ControllerInfo controllerInfo, Player.Commands commands) {
        this.mode = 1;
        this.receiver = sessionImplCallback;
        this.firstArg = mediaItemsWithStartPosition;
        this.flag = flag;
        this.secondArg = controllerInfo;
        this.thirdArg = commands;
    }
}
