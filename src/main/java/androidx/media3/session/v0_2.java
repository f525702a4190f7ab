package androidx.media3.session;

import android.os.RemoteException;

import com.google.common.collect.ImmutableList;

/**
 * One list serves both task interfaces, but mode affects only the RemoteControllerTask overload.
 */
public final class v0_2 implements MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask {
    // Selects which target method run() dispatches to.
    public final int mode;
    public final ImmutableList items;

    public v0_2(ImmutableList immutableList, int mode) {
        this.mode = mode;
        this.items = immutableList;
    }

    /**
     * Ignores mode and always forwards to MediaSessionStub.K.
     */
    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        return MediaSessionStub.K(this.items, mediaSessionImpl, controllerInfo, seq);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int seq) throws RemoteException {
        // Any mode from 3 up, and any negative mode, goes to MediaSessionImpl.F.
        switch (this.mode) {
            case 0:
                MediaSessionImpl.t(this.items, controllerCb, seq);
                break;
            case 1:
                MediaSessionImpl.d(this.items, controllerCb, seq);
                break;
            case 2:
                MediaSessionImpl.a(this.items, controllerCb, seq);
                break;
            default:
                MediaSessionImpl.F(this.items, controllerCb, seq);
                break;
        }
    }
}
