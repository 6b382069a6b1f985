/*
 * Unpacks the AARs and runs aapt in a single pass, driven by main's three arguments. It walks
 * <build>/aars/main, unzipping each AAR's jars into <build>/classes and its res/ tree into a
 * folder of its own, while adding those folders and the library package names to one growing aapt
 * command. It then takes only classes.jar from test AARs that are not also in main, runs aapt and
 * waits for it. Only after aapt succeeds does it write the properties file that points at aapt's
 * output. unjar and copy are shared helpers that always overwrite files already there.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks the AARs that maven-dependency-plugin copied (classes onto the class path,
 * res/ for aapt), runs Debian's aapt to make R.java and the resource package, and writes the
 * config that tells Robolectric where they are.
 * Arguments: project folder, build folder, framework-res.apk.
 */
public class Aar {
    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = target.resolve("classes");
        // -m makes aapt write R.java into package folders under -J, and --auto-add-overlay lets
        // the -S folders added later bring in resources the project lacks. The project's -S comes
        // first, and aapt gives earlier -S folders precedence, so the project's own resources win
        // over an AAR's.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[2],
                "-S", project.resolve("src/main/res").toString(), "-A", project.resolve("src/main/assets").toString(),
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.ap_").toString()));
        List<String> packages = new ArrayList<>();
        File[] mainAars = target.resolve("aars/main").toFile().listFiles();
        for (File aar : mainAars) {
            try (ZipFile zip = new ZipFile(aar)) {
                // One folder per AAR file name keeps equal resource paths from two AARs from
                // overwriting each other.
                Path res = target.resolve("aar-res").resolve(aar.getName());
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    String name = entry.getName();
                    // All jars go into the same classes folder, so a class present in two AARs
                    // keeps the copy from whichever AAR was listed last.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(zip.getInputStream(entry), classes);
                    } else if (name.startsWith("res/") && !entry.isDirectory()) {
                        // The entry keeps its "res/..." path, so the folder handed to aapt is
                        // res.resolve("res").
                        copy(zip.getInputStream(entry), res.resolve(name));
                    }
                }
                // An AAR without resource files adds no -S argument.
                if (Files.isDirectory(res.resolve("res"))) {
                    command.add("-S");
                    command.add(res.resolve("res").toString());
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                // Only libraries with a non-empty R.txt get their package name collected for
                // --extra-packages.
                if (rTxt != null && rTxt.getSize() != 0) {
                    String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
                    // Takes the first package="..." attribute in the manifest text.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        File[] testAars = target.resolve("aars/test").toFile().listFiles();
        for (File aar : testAars) {
            // A test AAR whose name is also in main is skipped, because its classes are already in
            // <build>/classes.
            if (new File(target.resolve("aars/main").toFile(), aar.getName()).exists()) continue;
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry jar = zip.getEntry("classes.jar");
                // Test AARs give only classes, kept in a separate folder; their resources never
                // reach aapt.
                if (jar != null) unjar(zip.getInputStream(jar), target.resolve("test-aar-classes"));
            }
        }
        // Creates the -J output folder before aapt runs.
        Files.createDirectories(target.resolve("generated-sources/r"));
        command.add("--extra-packages");
        // Makes aapt also generate an R class in each collected library package, joined with ':'
        // as in "a.b:c.d".
        command.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build log, and a nonzero exit fails the build with
        // the full command line.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);

        // Written under test-classes so that it lands on the test class path. It is written after
        // aapt, because it names resources.ap_.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + project.resolve("src/main/assets") + "\n");
    }

    private static void unjar(InputStream in, Path into) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            // getNextEntry moves the stream to the next entry, so copy(jar, ...) reads only that
            // entry's bytes.
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                // META-INF entries are skipped so that manifests and signature files from
                // different jars do not collide in the shared classes folder.
                if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) copy(jar, into.resolve(e.getName()));
            }
        }
    }

    private static void copy(InputStream in, Path to) throws IOException {
        // Parent folders are created first because the entries' paths can be nested to any depth.
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
