package androidx.media3.session;

import android.os.RemoteException;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;

import java.util.List;

/**
 * Holds a receiver, one object argument and a flag. mode selects the target only in the
 * IMediaSession overload.
 */
public final class s implements MediaControllerImplBase.RemoteSessionTask, MediaSessionLegacyStub.SessionTask {
    // Selects which target method run() dispatches to.
    public final int mode;
    public final Object receiver;
    public final Object argument;
    public final boolean flag;

    public s(Object receiver, int mode, Object argument, boolean flag) {
        this.mode = mode;
        this.receiver = receiver;
        this.argument = argument;
        this.flag = flag;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public void run(IMediaSession iMediaSession, int seq) throws RemoteException {
        // Any mode other than 0 or 1 falls to the default branch, which casts argument to List.
        switch (this.mode) {
            case 0:
                MediaControllerImplBase.P0((MediaControllerImplBase) this.receiver, (MediaItem) this.argument, this.flag, iMediaSession, seq);
                return;
            case 1:
                MediaControllerImplBase.O((MediaControllerImplBase) this.receiver, (AudioAttributes) this.argument, this.flag, iMediaSession, seq);
                return;
            default:
                MediaControllerImplBase.j0((MediaControllerImplBase) this.receiver, (List) this.argument, this.flag, iMediaSession, seq);
                return;
        }
    }

    /**
     * Ignores mode and always casts receiver to MediaSessionLegacyStub and argument to MediaItem, so
     * instances used through this interface need those types whatever the mode.
     */
    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public void run(MediaSession.ControllerInfo controllerInfo) {
        MediaSessionLegacyStub.x((MediaSessionLegacyStub) this.receiver, (MediaItem) this.argument, this.flag, controllerInfo);
    }
}
