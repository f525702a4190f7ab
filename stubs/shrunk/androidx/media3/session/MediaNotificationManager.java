// Compile-time declarations of shrunk-build members that no served package has (nothing in the
// program calls them). After compiling, the build puts the media3 library's own class back over
// this one (build-tools/AarSetup.java "classes"), so the real media3 runs.
package androidx.media3.session;

import com.google.common.collect.ImmutableList;

final class MediaNotificationManager {
    static void a(MediaNotificationManager manager, int notificationId, MediaSession session, MediaNotification notification) {
    }

    static void b(MediaNotificationManager manager, MediaSession session, MediaNotification notification, boolean flag) {
    }

    static void e(MediaNotificationManager manager, MediaSession session, ImmutableList list, Q q, boolean flag) {
    }
}
