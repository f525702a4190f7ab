// Stand-in declaration of a shrunk-build member of a library that is not on the class path;
// nothing in the program calls it, so it does nothing.
package org.apache.tika.parser.external;

import java.io.InputStream;

public final class ExternalParser {
    public static void a(InputStream stream) {
    }
}
