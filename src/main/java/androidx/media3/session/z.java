package androidx.media3.session;

import android.os.RemoteException;
import android.view.Surface;

/**
 * Pairs one controller with one Surface. mode picks the target when the task runs.
 */
public final class z implements MediaControllerImplBase.RemoteSessionTask {
    // Selects which target method run() dispatches to.
    public final int mode;
    public final MediaControllerImplBase controller;
    public final Surface surface;

    public z(MediaControllerImplBase mediaControllerImplBase, Surface surface, int mode) {
        this.mode = mode;
        this.controller = mediaControllerImplBase;
        this.surface = surface;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int seq) throws RemoteException {
        // Any mode other than 0 goes to MediaControllerImplBase.d. The surface is passed exactly
        // as stored, null included.
        switch (this.mode) {
            case 0:
                MediaControllerImplBase.B0(this.controller, this.surface, iMediaSession, seq);
                return;
            default:
                MediaControllerImplBase.d(this.controller, this.surface, iMediaSession, seq);
                return;
        }
    }
}
