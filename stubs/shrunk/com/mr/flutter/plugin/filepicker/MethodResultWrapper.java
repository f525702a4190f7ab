// Stand-in declaration of a shrunk-build member of a library that is not on the class path;
// nothing in the program calls it, so it does nothing.
package com.mr.flutter.plugin.filepicker;

public final class MethodResultWrapper {
    public static void b(MethodResultWrapper wrapper) {
    }
}
