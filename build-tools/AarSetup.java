/*
 * Reads the lists of AAR files that Maven resolved from target/. In "classes" mode it only unpacks
 * the runtime AAR classes again. Otherwise it does the full setup: it deletes the class files the
 * last full run recorded, unpacks runtime and test-only classes while recording every path it
 * writes, copies each library's res/ under target/aar-res, runs aapt once over the app and library
 * resource dirs, and writes the Robolectric properties file that points at the results.
 * aar-unpacked.txt is the state passed from one full run to the next, so a later run can remove
 * exactly the files the previous one added.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Puts the AARs that Maven resolved to work (Maven puts none on a class path):
 * "all"     unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
 *           target/test-classes), copies each AAR's res/, runs Debian's aapt for the R classes and the
 *           resource apk, and writes Robolectric's test_config.properties;
 * "classes" unzips the runtime AAR classes again, over the compile-time declarations of stubs/shrunk.
 * Run as: java build-tools/AarSetup.java all|classes BASEDIR
 */
public class AarSetup {
    /**
     * The platform resource package given to aapt with -I, so that the app and library resources
     * can resolve android: references.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    // Its R is the first commit's hand-written androidx/recyclerview/R.java.
    static final String OWN_R_PACKAGE = "androidx.recyclerview";

    /**
     * args[0] picks the mode and args[1] the project directory; any mode other than "classes" runs
     * the full setup.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[1]).toAbsolutePath();
        Path target = base.resolve("target");
        List<Path> runtime = aars(target.resolve("aar-runtime.txt"));
        List<Path> test = aars(target.resolve("aar-test.txt"));
        // An AAR that is on both lists goes only into target/classes; removeAll compares Paths, so
        // the same file spelled two different ways stays on both lists.
        test.removeAll(runtime);
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        if (args[0].equals("classes")) {
            // written is null here, so this mode leaves aar-unpacked.txt untouched;
            // REPLACE_EXISTING lets the real classes overwrite compiled declarations at the same
            // paths.
            for (Path aar : runtime) unpackClasses(aar, classes, null);
            return;
        }
        Path list = target.resolve("aar-unpacked.txt");
        // Deletes what the previous full run unpacked, so classes from an AAR that has since been
        // dropped do not linger; paths that are already gone are skipped.
        if (Files.exists(list)) {
            for (String f : Files.readAllLines(list)) Files.deleteIfExists(Paths.get(f));
        }
        List<String> written = new ArrayList<>();
        for (Path aar : runtime) unpackClasses(aar, classes, written);
        for (Path aar : test) unpackClasses(aar, testClasses, written);
        // The list is saved before aapt runs, so the next run can still clean up even if aapt
        // fails.
        Files.write(list, written);

        Path resRoot = target.resolve("aar-res");
        deleteTree(resRoot);
        // -m with -J makes aapt write R sources, and --auto-add-overlay lets the library -S dirs
        // added below supply resources that the app's own res does not declare.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (Path aar : runtime) {
            String pkg = copyRes(aar, resRoot);
            // An AAR that copyRes rejects adds neither a -S dir nor an extra package.
            if (pkg == null) continue;
            Path res = resRoot.resolve(pkg);
            // A package whose R.txt has entries but whose res/ holds no files still goes into
            // --extra-packages, so aapt writes an R class for it anyway.
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
            packages.add(pkg);
        }
        Path gen = target.resolve("generated-sources/r");
        // Cleared first, so R sources for packages removed since the last run do not remain.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(),
                "--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to the build log; a non-zero exit stops the build, with
        // the whole command line in the message.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);

        // Placed under test-classes so it sits on the test class path at
        // com/android/tools/test_config.properties, where Robolectric looks it up.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Path assets = base.resolve("src/main/assets");
        // Points Robolectric at the source manifest, res and assets, and at the apk aapt has just
        // built; the final element makes the text end with a newline.
        Files.writeString(config, String.join("\n",
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_merged_resources=" + base.resolve("src/main/res"),
                "android_merged_assets=" + assets,
                "android_resource_apk=" + apk,
                "android_custom_package=cn.gartemex.player", ""));
    }

    /**
     * Splits a class path file on the platform path separator and keeps only the .aar entries; a
     * missing file gives an empty list. Example on Linux: "a.jar:b.aar" gives [b.aar].
     */
    static List<Path> aars(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (s.endsWith(".aar")) out.add(Paths.get(s));
        }
        return out;
    }

    static void unpackClasses(Path aar, Path dest, List<String> written) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested jar is read as a stream straight out of the AAR, with no
                    // temporary file; each Files.copy reads only up to the end of the current
                    // entry.
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // Skipping META-INF keeps the jars' manifests and signature files out
                            // of the class directories.
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                            Path out = dest.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                            if (written != null) written.add(out.toString());
                        }
                    }
                }
            }
        }
    }

    /** Copies the AAR's res/ to resRoot/PACKAGE; returns the package when its R.txt is not empty. */
    static String copyRes(Path aar, Path resRoot) throws IOException {
        // Returns null, and copies nothing, when the AAR has no manifest or no R.txt, when R.txt
        // is empty, or when its package is OWN_R_PACKAGE, whose R is compiled from source.
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
            ZipEntry rtxt = zip.getEntry("R.txt");
            // getSize returns -1 when the size is unknown, and that counts as not empty here.
            if (manifest == null || rtxt == null || rtxt.getSize() == 0) return null;
            // Takes the first package="..." in the manifest text, decoded with the platform's
            // default charset.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(new String(zip.getInputStream(manifest).readAllBytes()));
            if (!m.find() || m.group(1).equals(OWN_R_PACKAGE)) return null;
            String pkg = m.group(1);
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory() || !n.startsWith("res/")) continue;
                // substring(4) drops "res/", so res/values/strings.xml ends up at
                // aar-res/PKG/values/strings.xml.
                Path out = resRoot.resolve(pkg).resolve(n.substring(4));
                Files.createDirectories(out.getParent());
                byte[] data = zip.getInputStream(e).readAllBytes();
                // Only values*.xml files are rewritten and everything else is copied byte for
                // byte; for example <id name="x"/> becomes <item name="x" type="id"/>.
                if (n.startsWith("res/values") && n.endsWith(".xml")) {
                    // aapt v1 takes neither form: ids declared as <id/>, and API 31's android:lStar.
                    String xml = new String(data, "UTF-8")
                            .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
                            .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                    data = xml.getBytes("UTF-8");
                }
                Files.write(out, data);
            }
            return pkg;
        }
    }

    /**
     * Deletes children before their parents, because in reverse order every path comes after the
     * paths it is a prefix of; a missing dir is left alone.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
