/*
 * Prepares the Android dependencies for a plain Maven build. Each AAR in the build's aar directory
 * is read in sorted order, and those named refresh-* are first converted by Jetifier. unpack
 * extracts each AAR's jars into the classes directory and its resources into a per-AAR res tree,
 * and reads the manifest package. main then runs aapt once over the app's resources and all those
 * trees to generate R sources and a resource apk, compiles a JNI library with cc, and writes the
 * test configuration pointing at these outputs.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by the pom (maven-antrun-plugin, generate-sources): makes the Android libraries
 * usable by a plain Maven build.
 * <ol>
 *   <li>SmartRefreshLayout (built on the old support library) is jetified to androidx;</li>
 *   <li>each AAR's classes.jar (and libs/*.jar) is unpacked into target/classes;</li>
 *   <li>each AAR's res/ is copied with the four fixes Debian's aapt v1 needs;</li>
 *   <li>aapt makes R for the app and every library package, and the resource apk;</li>
 *   <li>the purchase-check library's stand-in is compiled into native/;</li>
 *   <li>Robolectric is told where the resource apk and the manifest are.</li>
 * </ol>
 * Arguments: project base directory, build directory.
 */
public class PrepareAndroid {
    /**
     * Passed to aapt with -I, so android: attributes and framework resources resolve without being
     * packaged.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Path aarDir = target.resolve("aar");
        Path classes = target.resolve("classes");
        Path resRoot = target.resolve("aar-res");
        Files.createDirectories(classes);
        Files.createDirectories(resRoot);

        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
            for (Path p : ds) aars.add(p);
        }
        // Sorting fixes the order of the -S arguments, since directory stream order is
        // unspecified.
        Collections.sort(aars);

        // Checked before the loop and written after it, so extraction runs only until one pass
        // completes. Later runs still open every AAR to read its manifest package.
        Path stamp = target.resolve("aar-res/.done");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (name.startsWith("refresh-")) {
                Path out = target.resolve("aar-jetified").resolve(aar.getFileName());
                // The jetified copy keeps the input's file name, so name above is unaffected. It
                // is produced once and reused while it exists.
                if (!Files.exists(out)) {
                    Files.createDirectories(out.getParent());
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                            false, false, false, false, false, null)
                            .transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), false, false);
                }
                aar = out;
            }
            Path res = resRoot.resolve(name).resolve("res");
            // With the stamp present, write is false and unpack only returns the package.
            String pkg = unpack(aar, classes, res, !Files.exists(stamp));
            if (Files.isDirectory(res)) {
                resDirs.add(res.toString());
                // A package is registered only when its AAR produced a res directory, so a library
                // without resources gets no R class.
                if (pkg != null) packages.add(pkg);
            }
        }
        Files.writeString(stamp, "");

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m creates package directories under -J, -f overwrites existing output, and -F writes
        // the resource apk that Robolectric loads.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(appRes.toString());
        }
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // Only library packages are passed as extra packages; this name is given to Robolectric as
        // the custom package below.
        packages.remove("com.jx.market");
        cmd.add("--extra-packages");
        // The TreeSet yields sorted, unique names, so two AARs sharing a package produce one
        // entry.
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The stand-in for the native purchase-check library (stubs/native), loaded by Charge.
        Path jdk = Paths.get(System.getProperty("java.home"));
        // jni.h is in include and jni_md.h is in include/linux, so both directories must be on the
        // include path.
        Path jni = jdk.resolve("include");
        Files.createDirectories(target.resolve("native"));
        Process cc = new ProcessBuilder("cc", "-shared", "-fPIC", "-I" + jni, "-I" + jni.resolve("linux"),
                "-o", target.resolve("native/libdiamond.so").toString(),
                base.resolve("stubs/native/diamond.c").toString()).inheritIO().start();
        if (cc.waitFor() != 0) throw new IllegalStateException("cc failed");

        // Written under test-classes so it appears on the test classpath at this resource path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_custom_package=com.jx.market\n");
    }

    /** Unpacks one AAR; returns the package its manifest names. */
    static String unpack(Path aar, Path classes, Path res, boolean write) throws IOException {
        // Stays null when the AAR has no manifest or the manifest has no package attribute.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String n = entry.getName();
                if (entry.isDirectory()) continue;
                if (n.equals("AndroidManifest.xml")) {
                    String text = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    // Takes the first package="..." attribute in the manifest text.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                    if (m.find()) pkg = m.group(1);
                } else if (!write) {
                    continue;
                } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unjar(zip.getInputStream(entry), classes);
                } else if (n.startsWith("res/")) {
                    // Skips API-qualified directories at v30 or above: res/values-v31/ gives 31
                    // and is dropped, while res/values-night-v8/ gives 8 and is kept.
                    Matcher v = Pattern.compile("^res/[^/]*-v(\\d+)(-[^/]*)?/").matcher(n);
                    if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                    // Drops the four-character res/ prefix, so files land directly under this
                    // AAR's res tree.
                    Path out = res.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    if (n.endsWith(".xml")) data = fix(new String(data, StandardCharsets.UTF_8), n)
                            .getBytes(StandardCharsets.UTF_8);
                    Files.write(out, data);
                }
            }
        }
        return pkg;
    }

    /** The mechanical fixes aapt v1 needs in resources written for aapt2. */
    static String fix(String xml, String name) {
        // In values files, both <id name="x"/> and <id name="x">...</id> become <item type="id"
        // name="x"/>. Declarations of android: attrs lose their format attribute in either
        // attribute order; for example, <attr format="color" name="android:textColor" becomes
        // <attr name="android:textColor".
        if (name.startsWith("res/values")) {
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<id name=\"([^\"]+)\">[^<]*</id>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            xml = xml.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
        } else {
            // In other XML such as layouts, "@id/ references become "@+id/, so each referenced id
            // is created even when no values file declares it.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /**
     * Copies every non-directory entry outside META-INF into dir. REPLACE_EXISTING lets a later
     * jar overwrite a class of the same name from an earlier one.
     */
    static void unjar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                // Files.copy reads zin only to the end of the current entry, so the loop continues
                // with the next entry.
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
