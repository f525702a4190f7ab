// Compile-time declarations of shrunk-build members that no served package has (nothing in the
// program calls them). After compiling, the build puts the media3 library's own class back over
// this one (build-tools/AarSetup.java "classes"), so the real media3 runs.
package androidx.media3.exoplayer.source.preload;

public final class DefaultPreloadManager {
    public static void h(DefaultPreloadManager manager) {
    }
}
