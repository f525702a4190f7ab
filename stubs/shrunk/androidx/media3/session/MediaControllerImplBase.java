// Compile-time declarations of shrunk-build members that no served package has (nothing in the
// program calls them). After compiling, the build puts the media3 library's own class back over
// this one (build-tools/AarSetup.java "classes"), so the real media3 runs.
package androidx.media3.session;

import android.os.RemoteException;
import android.view.Surface;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import java.util.List;

class MediaControllerImplBase {
    interface RemoteSessionTask {
        void run(IMediaSession iSession, int seq) throws RemoteException;
    }

    static void C(int value, Player.Listener listener) {
    }

    static void P0(MediaControllerImplBase impl, MediaItem item, boolean flag, IMediaSession session, int seq) {
    }

    static void O(MediaControllerImplBase impl, AudioAttributes attributes, boolean flag, IMediaSession session, int seq) {
    }

    static void j0(MediaControllerImplBase impl, List list, boolean flag, IMediaSession session, int seq) {
    }

    static void B0(MediaControllerImplBase impl, Surface surface, IMediaSession session, int seq) {
    }

    static void d(MediaControllerImplBase impl, Surface surface, IMediaSession session, int seq) {
    }
}
