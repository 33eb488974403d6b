import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin, as a Java single-file source program) before compile.
 *
 * <p>Maven resolves AARs (dependencies of type aar) but neither unpacks them nor puts them on a
 * class path. This step, for the AAR lists written by dependency:build-classpath:
 *
 * <ol>
 *   <li>unpacks each AAR, or its jetified copy of the same name in jetified= when there is one
 *       (AndroidManifest.xml, res/, assets/, classes.jar, libs/*.jar) into its
 *       own folder under work=;
 *   <li>copies the classes of classes.jar and libs/*.jar into classes= (main AARs) or
 *       testClasses= (test-only AARs), so they are on Maven's compile and test class paths;
 *   <li>runs aapt once: the app's res/ first, then every main AAR's res/ as overlays
 *       (--auto-add-overlay), R.java for the app package and each AAR package
 *       (--extra-packages) into gen=, and the binary resources apk into apk=. Library
 *       manifests are NOT merged: components that an AAR declares must be copied by hand.
 * </ol>
 *
 * Arguments are key=value pairs, see {@link #main}.
 */
public class PrepareAndroid {

  private static final Pattern PACKAGE =
      Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  /** Folder of AARs rewritten by Jetify.java from android.support to androidx, or null. */
  private static Path jetified;

  public static void main(String[] args) throws Exception {
    Map<String, String> a = new LinkedHashMap<>();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      if (eq < 0) throw new IllegalArgumentException("expected key=value, got " + arg);
      a.put(arg.substring(0, eq), arg.substring(eq + 1));
    }
    List<Path> mainAars = readList(req(a, "mainAars"));
    List<Path> allAars = readList(req(a, "testAars"));
    List<Path> testAars = new ArrayList<>(allAars);
    testAars.removeAll(mainAars);

    Path work = Paths.get(req(a, "work"));
    Path classes = Paths.get(req(a, "classes"));
    Path testClasses = Paths.get(req(a, "testClasses"));
    Path gen = Paths.get(req(a, "gen"));
    Path apk = Paths.get(req(a, "apk"));
    jetified = a.containsKey("jetified") ? Paths.get(a.get("jetified")) : null;

    // classes copied by the previous run: remove them first, so a changed AAR version leaves no stale classes
    Path copiedList = work.resolve("copied-classes.txt");
    if (Files.exists(copiedList)) {
      for (String line : Files.readAllLines(copiedList, StandardCharsets.UTF_8)) {
        if (!line.isEmpty()) Files.deleteIfExists(Paths.get(line));
      }
    }
    List<String> copied = new ArrayList<>();

    List<Path> libRes = new ArrayList<>();
    List<Path> libAssets = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>();
    for (Path aar : mainAars) {
      Path dir = unpackAar(aar, work);
      copyClasses(dir, classes, copied);
      Path res = dir.resolve("res");
      if (isNonEmptyDir(res)) libRes.add(res);
      Path assets = dir.resolve("assets");
      if (isNonEmptyDir(assets)) libAssets.add(assets);
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      if (pkg != null) packages.add(pkg);
    }
    for (Path aar : testAars) {
      copyClasses(unpackAar(aar, work), testClasses, copied);
    }
    Files.write(copiedList, copied, StandardCharsets.UTF_8);
    String appPackage = manifestPackage(Paths.get(req(a, "manifest")));
    packages.remove(appPackage);

    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    List<String> cmd = new ArrayList<>();
    cmd.addAll(Arrays.asList(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay"));
    // min/target SDK come from <uses-sdk> in the app manifest
    cmd.addAll(Arrays.asList("-M", req(a, "manifest")));
    // aapt: on a clash the FIRST -S wins (checked: an app string overrides appcompat's).
    // So the app's res/ first, then the AARs in Maven's resolution order (roughly dependents
    // before their dependencies, as Gradle orders them).
    List<Path> resDirs = new ArrayList<>();
    Path appRes = Paths.get(req(a, "res"));
    if (isNonEmptyDir(appRes)) resDirs.add(appRes);
    resDirs.addAll(libRes);
    for (Path r : resDirs) cmd.addAll(Arrays.asList("-S", r.toString()));
    Path appAssets = a.containsKey("assets") ? Paths.get(a.get("assets")) : null;
    List<Path> assetDirs = new ArrayList<>();
    if (appAssets != null && isNonEmptyDir(appAssets)) assetDirs.add(appAssets);
    assetDirs.addAll(libAssets);
    for (Path d : assetDirs) cmd.addAll(Arrays.asList("-A", d.toString()));
    cmd.addAll(Arrays.asList("-I", req(a, "framework")));
    cmd.addAll(Arrays.asList("-J", gen.toString()));
    if (!packages.isEmpty()) cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages)));
    cmd.addAll(Arrays.asList("-F", apk.toString()));

    System.out.println("[prepare-android] " + mainAars.size() + " main AARs, " + testAars.size()
        + " test AARs, " + libRes.size() + " res dirs, R for " + (packages.size() + 1) + " packages");
    Files.write(work.resolve("aapt-command.txt"), String.join("\n", cmd).getBytes(StandardCharsets.UTF_8));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println("[prepare-android] aapt failed (exit " + rc + "); command in " + work.resolve("aapt-command.txt"));
      System.exit(rc);
    }
  }

  private static String req(Map<String, String> a, String key) {
    String v = a.get(key);
    if (v == null) throw new IllegalArgumentException("missing argument " + key + "=...");
    return v;
  }

  /** dependency:build-classpath output: one line, entries separated by the path separator. */
  private static List<Path> readList(String file) throws IOException {
    String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
    if (text.isEmpty()) return new ArrayList<>();
    return Arrays.stream(text.split("[" + Pattern.quote(File.pathSeparator) + "\\r\\n]+"))
        .filter(s -> !s.isEmpty()).map(Paths::get).distinct().collect(Collectors.toList());
  }

  /** .../group/path/artifactId/version/artifactId-version.aar -> work/group.path_artifactId-version */
  private static Path unpackAar(Path aar, Path work) throws IOException {
    Path version = aar.getParent(), artifact = version.getParent();
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    // the group id is not in the file name; two AARs may share artifactId and version
    String group = artifact.getParent() == null ? "" : artifact.getParent().getFileName().toString();
    Path dir = work.resolve(group + "_" + name);
    Path stamp = dir.resolve(".unpacked");
    if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) {
      return dir;
    }
    Files.createDirectories(dir);
    Path source = jetified == null ? aar : jetified.resolve(aar.getFileName());
    if (!Files.exists(source)) source = aar;
    try (ZipFile zip = new ZipFile(source.toFile())) {
      for (ZipEntry e : java.util.Collections.list(zip.entries())) {
        String n = e.getName();
        boolean wanted = n.equals("AndroidManifest.xml") || n.equals("classes.jar")
            || n.startsWith("res/") || n.startsWith("assets/") || (n.startsWith("libs/") && n.endsWith(".jar"));
        if (!wanted || e.isDirectory()) continue;
        Path out = dir.resolve(n).normalize();
        if (!out.startsWith(dir)) throw new IOException("bad entry " + n + " in " + aar);
        Files.createDirectories(out.getParent());
        try (InputStream in = zip.getInputStream(e)) {
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    Files.write(stamp, new byte[0]);
    return dir;
  }

  private static void copyClasses(Path aarDir, Path dest, List<String> copied) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    Path libs = aarDir.resolve("libs");
    if (Files.isDirectory(libs)) {
      try (var s = Files.list(libs)) {
        s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    }
    for (Path jar : jars) {
      try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
          String n = e.getName();
          if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")
              || (n.startsWith("META-INF/") && n.matches(".*\\.(SF|RSA|DSA|EC)$"))) continue;
          Path out = dest.resolve(n).normalize();
          if (!out.startsWith(dest)) throw new IOException("bad entry " + n + " in " + jar);
          Files.createDirectories(out.getParent());
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
          copied.add(out.toString());
        }
      }
    }
  }

  private static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : null;
  }

  private static boolean isNonEmptyDir(Path p) throws IOException {
    if (!Files.isDirectory(p)) return false;
    try (var s = Files.list(p)) {
      return s.findAny().isPresent();
    }
  }
}
