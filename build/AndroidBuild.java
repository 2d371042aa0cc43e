// build/AndroidBuild.java: the Android steps of the Maven build, JDK only.
// args: <file with path-separated AAR paths> <classes folder> <target folder> <manifest> <res folder>
// 1. copies each AAR's classes.jar and libs/*.jar into the classes folder (Maven puts no AAR on a class path);
// 2. extracts each AAR's res/ and runs Debian's aapt over the app's res and theirs, writing R.java for the
//    app, com.example.threelibrary and each AAR package, and the resource APK that Robolectric loads;
// 3. writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        String list = Files.readString(Path.of(args[0])).trim();
        Path classes = Path.of(args[1]), target = Path.of(args[2]);
        Path manifest = Path.of(args[3]).toAbsolutePath(), appRes = Path.of(args[4]).toAbsolutePath();
        Path aarRes = target.resolve("aar-res");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        packages.add("com.example.threelibrary");
        packages.add("com.bumptech.glide");   // a plain jar: its R.id comes from the app's res
        int files = 0;
        for (String p : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            if (!p.endsWith(".aar")) continue;
            String name = Path.of(p).getFileName().toString().replaceAll("\\.aar$", "");
            Path res = aarRes.resolve(name);
            String pkg = null;
            boolean hasRes = false;
            try (ZipFile aar = new ZipFile(p)) {
                for (ZipEntry e : Collections.list(aar.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        files += copyJar(aar.getInputStream(e), classes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(aar.getInputStream(e)));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        hasRes = true;
                        Path t = res.resolve(n.substring(4)).normalize();
                        if (!t.startsWith(res)) continue;
                        Files.createDirectories(t.getParent());
                        byte[] data = aar.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            // aapt takes ids only in the <item type="id"> form
                            data = new String(data, StandardCharsets.UTF_8)
                                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    // nor a format on a framework attribute that a styleable names
                                    .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        if (n.startsWith("res/layout") && n.endsWith(".xml")) {
                            // aapt takes a forward reference to an id only as @+id
                            data = new String(data, StandardCharsets.UTF_8).replace("\"@id/", "\"@+id/")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(t, data);
                    }
                }
            }
            if (hasRes) resDirs.add(res.toString());
            if (pkg != null) packages.add(pkg);
        }
        System.out.println("AndroidBuild: " + files + " class files from AARs into " + classes);

        Path gen = target.resolve("generated-sources/r");
        if (Files.exists(gen)) {   // R classes of packages no longer linked must not linger
            try (var paths = Files.walk(gen)) {
                paths.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_").toAbsolutePath();
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                "-S", appRes.toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        packages.removeAll(shippedR);   // an AAR that ships its own R classes keeps them
        packages.remove(manifestPackage(manifest));
        packages.add("com.bumptech.glide");   // served as a jar, without its R (res/values/ids.xml holds its id)
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest + "\n");
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static final Set<String> shippedR = new HashSet<>();

    static int copyJar(InputStream in, Path out) throws IOException {
        int files = 0;
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                if (c.getName().endsWith("/R.class")) {
                    shippedR.add(c.getName().substring(0, c.getName().length() - 8).replace('/', '.'));
                }
                Path t = out.resolve(c.getName()).normalize();
                if (!t.startsWith(out) || Files.exists(t)) continue;   // first copy wins
                Files.createDirectories(t.getParent());
                Files.copy(jar, t);
                files++;
            }
        }
        return files;
    }
}
