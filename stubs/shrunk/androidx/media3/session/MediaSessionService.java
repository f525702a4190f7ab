// Compile-time declarations of shrunk-build members that no served package has (nothing in the
// program calls them). After compiling, the build puts the media3 library's own class back over
// this one (build-tools/AarSetup.java "classes"), so the real media3 runs.
package androidx.media3.session;

import androidx.media3.session.legacy.MediaSessionManager;

public abstract class MediaSessionService {
    static final class MediaSessionServiceStub {
        static void a(MediaSessionServiceStub stub, IMediaController caller, MediaSessionManager.RemoteUserInfo userInfo,
                ConnectionRequest request, boolean flag) {
        }
    }
}
