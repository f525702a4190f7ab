// Compile-time declarations of shrunk-build members that no served package has (nothing in the
// program calls them). After compiling, the build puts the media3 library's own class back over
// this one (build-tools/AarSetup.java "classes"), so the real media3 runs.
package androidx.media3.session;

import android.os.Bundle;
import com.google.common.collect.ImmutableList;

final class MediaSessionStub {
    interface SessionTask<T, K extends MediaSessionImpl> {
        T run(K sessionImpl, MediaSession.ControllerInfo controller, int sequenceNumber);
    }

    static void j(int value, PlayerWrapper player) {
    }

    static void u(int value, PlayerWrapper player) {
    }

    static void O(int value, PlayerWrapper player) {
    }

    static void s(int value, PlayerWrapper player) {
    }

    static void n0(SessionTask task, MediaSessionImpl impl, MediaSession.ControllerInfo controller, int seq) {
    }

    static Object K(ImmutableList list, MediaSessionImpl impl, MediaSession.ControllerInfo controller, int seq) {
        return null;
    }

    static Object m0(SessionCommand command, Bundle args, MediaSessionImpl impl, MediaSession.ControllerInfo controller, int seq) {
        return null;
    }
}
