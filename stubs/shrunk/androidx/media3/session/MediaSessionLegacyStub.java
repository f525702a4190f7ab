// Compile-time declarations of shrunk-build members that no served package has (nothing in the
// program calls them). After compiling, the build puts the media3 library's own class back over
// this one (build-tools/AarSetup.java "classes"), so the real media3 runs.
package androidx.media3.session;

import android.os.RemoteException;
import androidx.media3.common.MediaItem;

class MediaSessionLegacyStub {
    interface SessionTask {
        void run(MediaSession.ControllerInfo controller) throws RemoteException;
    }

    static void x(MediaSessionLegacyStub stub, MediaItem item, boolean flag, MediaSession.ControllerInfo controller) {
    }
}
