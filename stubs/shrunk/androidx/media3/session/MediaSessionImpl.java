// Compile-time declarations of shrunk-build members that no served package has (nothing in the
// program calls them). After compiling, the build puts the media3 library's own class back over
// this one (build-tools/AarSetup.java "classes"), so the real media3 runs.
package androidx.media3.session;

import android.os.Bundle;
import android.os.RemoteException;
import com.google.common.collect.ImmutableList;

class MediaSessionImpl {
    interface RemoteControllerTask {
        void run(MediaSession.ControllerCb callback, int seq) throws RemoteException;
    }

    static class PlayerListener {
        static void s(int value, MediaSession.ControllerCb callback, int seq) {
        }

        static void c(int value, MediaSession.ControllerCb callback, int seq) {
        }
    }

    static void t(ImmutableList list, MediaSession.ControllerCb callback, int seq) {
    }

    static void d(ImmutableList list, MediaSession.ControllerCb callback, int seq) {
    }

    static void a(ImmutableList list, MediaSession.ControllerCb callback, int seq) {
    }

    static void F(ImmutableList list, MediaSession.ControllerCb callback, int seq) {
    }

    static void b(SessionCommand command, Bundle args, MediaSession.ControllerCb callback, int seq) {
    }

    static void q(SessionCommand command, Bundle args, MediaSession.ControllerCb callback, int seq) {
    }

    static void H(MediaSessionImpl impl, MediaSession.ControllerInfo controller, Runnable runnable) {
    }

    static void A(MediaSessionImpl impl, MediaSession.ControllerInfo controller, Runnable runnable) {
    }
}
