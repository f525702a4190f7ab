/*
 * Carries a SessionCommand and its Bundle to a static target through either of two task
 * interfaces. One returns the result of MediaSessionStub.m0, and the other passes them to a
 * controller callback.
 */
package androidx.media3.session;

import android.os.Bundle;
import android.os.RemoteException;

public final class y0 implements MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask {
    // Selects which target method run() dispatches to.
    public final int mode;
    public final SessionCommand command;
    public final Bundle bundle;

    /**
     * mode matters only for the controller-callback run(): 0 picks MediaSessionImpl.b, and every
     * other value picks MediaSessionImpl.q.
     */
    public y0(int mode, SessionCommand sessionCommand, Bundle bundle) {
        this.mode = mode;
        this.command = sessionCommand;
        this.bundle = bundle;
    }

    /**
     * Ignores mode, so the command and bundle reach the same target for every mode.
     */
    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        return MediaSessionStub.m0(this.command, this.bundle, mediaSessionImpl, controllerInfo, seq);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int seq) throws RemoteException {
        // Both branches pass the same arguments, so only mode separates the two targets. Unlike
        // the other run(), this one returns nothing.
        switch (this.mode) {
            case 0:
                MediaSessionImpl.b(this.command, this.bundle, controllerCb, seq);
                return;
            default:
                MediaSessionImpl.q(this.command, this.bundle, controllerCb, seq);
                return;
        }
    }
}
