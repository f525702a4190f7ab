package androidx.media3.session;

import android.os.Bundle;
import android.os.RemoteException;

public final class y0 implements MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask {
    // Selects which target method run() dispatches to.
    public final int a;
    public final SessionCommand b;
    public final Bundle c;

    /**
     * Mode is the first parameter here, unlike sibling classes where it comes last.
     */
    public y0(int mode, SessionCommand sessionCommand, Bundle bundle) {
        this.a = mode;
        this.b = sessionCommand;
        this.c = bundle;
    }

    /**
     * Ignores a, so the command and bundle reach the same target for every mode.
     */
    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        return MediaSessionStub.m0(this.b, this.c, mediaSessionImpl, controllerInfo, seq);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int seq) throws RemoteException {
        // Any mode other than 0 uses MediaSessionImpl.q.
        switch (this.a) {
            case 0:
                MediaSessionImpl.b(this.b, this.c, controllerCb, seq);
                return;
            default:
                MediaSessionImpl.q(this.b, this.c, controllerCb, seq);
                return;
        }
    }
}
