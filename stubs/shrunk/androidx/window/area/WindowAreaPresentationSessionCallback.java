// Stand-in declaration of a shrunk-build member of a library that is not on the class path;
// nothing in the program calls it, so it does nothing.
package androidx.window.area;

public interface WindowAreaPresentationSessionCallback {
}
