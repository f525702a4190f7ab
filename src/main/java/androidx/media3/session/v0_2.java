package androidx.media3.session;

import android.os.RemoteException;

import com.google.common.collect.ImmutableList;

/**
 * One list serves both task interfaces, but a affects only the RemoteControllerTask overload.
 */
public final class v0_2 implements MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask {
    // Selects which target method run() dispatches to.
    public final int a;
    public final ImmutableList b;

    public v0_2(ImmutableList immutableList, int mode) {
        this.a = mode;
        this.b = immutableList;
    }

    /**
     * Ignores a and always forwards to MediaSessionStub.K.
     */
    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        return MediaSessionStub.K(this.b, mediaSessionImpl, controllerInfo, seq);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int seq) throws RemoteException {
        // Any mode from 3 up, and any negative mode, goes to MediaSessionImpl.F.
        switch (this.a) {
            case 0:
                MediaSessionImpl.t(this.b, controllerCb, seq);
                break;
            case 1:
                MediaSessionImpl.d(this.b, controllerCb, seq);
                break;
            case 2:
                MediaSessionImpl.a(this.b, controllerCb, seq);
                break;
            default:
                MediaSessionImpl.F(this.b, controllerCb, seq);
                break;
        }
    }
}
