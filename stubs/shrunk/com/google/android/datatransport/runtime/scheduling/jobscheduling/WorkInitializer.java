// Stand-in declaration of a shrunk-build member of a library that is not on the class path;
// nothing in the program calls it, so it does nothing.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public final class WorkInitializer {
    public static void b(WorkInitializer initializer) {
    }
}
