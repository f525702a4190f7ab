package androidx.media3.session;

import android.os.RemoteException;
import android.view.Surface;

/**
 * Pairs one controller with one Surface. a picks the target when the task runs.
 */
public final class z implements MediaControllerImplBase.RemoteSessionTask {
    // Selects which target method run() dispatches to.
    public final int a;
    public final MediaControllerImplBase b;
    public final Surface c;

    public z(MediaControllerImplBase mediaControllerImplBase, Surface surface, int mode) {
        this.a = mode;
        this.b = mediaControllerImplBase;
        this.c = surface;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int seq) throws RemoteException {
        // Any mode other than 0 goes to MediaControllerImplBase.d. The surface is passed exactly
        // as stored, null included.
        switch (this.a) {
            case 0:
                MediaControllerImplBase.B0(this.b, this.c, iMediaSession, seq);
                return;
            default:
                MediaControllerImplBase.d(this.b, this.c, iMediaSession, seq);
                return;
        }
    }
}
