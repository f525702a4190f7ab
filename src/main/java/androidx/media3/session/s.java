package androidx.media3.session;

import android.os.RemoteException;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;

import java.util.List;

/**
 * Holds a receiver, one object argument and a flag. a selects the target only in the IMediaSession
 * overload.
 */
public final class s implements MediaControllerImplBase.RemoteSessionTask, MediaSessionLegacyStub.SessionTask {
    // Selects which target method run() dispatches to.
    public final int a;
    public final Object b;
    public final Object d;
    public final boolean c;

    public s(Object receiver, int mode, Object argument, boolean flag) {
        this.a = mode;
        this.b = receiver;
        this.d = argument;
        this.c = flag;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public void run(IMediaSession iMediaSession, int seq) throws RemoteException {
        // Any mode other than 0 or 1 falls to the default branch, which casts d to List.
        switch (this.a) {
            case 0:
                MediaControllerImplBase.P0((MediaControllerImplBase) this.b, (MediaItem) this.d, this.c, iMediaSession, seq);
                return;
            case 1:
                MediaControllerImplBase.O((MediaControllerImplBase) this.b, (AudioAttributes) this.d, this.c, iMediaSession, seq);
                return;
            default:
                MediaControllerImplBase.j0((MediaControllerImplBase) this.b, (List) this.d, this.c, iMediaSession, seq);
                return;
        }
    }

    /**
     * Ignores a and always casts b to MediaSessionLegacyStub and d to MediaItem, so instances used
     * through this interface need those types whatever the mode.
     */
    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public void run(MediaSession.ControllerInfo controllerInfo) {
        MediaSessionLegacyStub.x((MediaSessionLegacyStub) this.b, (MediaItem) this.d, this.c, controllerInfo);
    }
}
