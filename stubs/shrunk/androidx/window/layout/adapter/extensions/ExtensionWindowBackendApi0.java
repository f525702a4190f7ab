// Stand-in declaration of a shrunk-build member of a library that is not on the class path;
// nothing in the program calls it, so it does nothing.
package androidx.window.layout.adapter.extensions;

import androidx.core.util.Consumer;

public final class ExtensionWindowBackendApi0 {
    public static void a(Consumer<Object> consumer) {
    }
}
