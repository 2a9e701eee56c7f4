/*
 * Prepares Android library and resource inputs for the build. It reads key=value arguments into A,
 * unpacks each listed AAR, and copies its class files into the main or test classes directory. It
 * then builds one aapt package command from the app's manifest, resources and assets, plus each
 * library's resource folder and package. The command is skipped when a stamp file beside the APK
 * holds the same command text and the APK is no older than any input file. Otherwise gen is
 * cleared, aapt runs, and the stamp is written only after success; any failure prints a message
 * and exits with status 2.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/** Run by exec-maven-plugin (generate-sources) as a JDK single-file program; args key=value, see pom.xml. */
public class AndroidPrep {
  static final Map<String, String> A = new HashMap<>();

  public static void main(String[] args) throws Exception {
    // The key ends at the first '=' and the value keeps any later ones, so "x=a=b" maps x to
    // "a=b"; an argument with no '=' makes substring throw.
    for (String s : args) A.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    Path target = p("target"), aars = target.resolve("aars"), main = p("base").resolve("src/main");
    List<Path> libs = unpack(aars.resolve("main-aars.txt"), target.resolve("classes"));
    unpack(aars.resolve("test-aars.txt"), target.resolve("test-classes"));
    // aapt: leftmost -S wins. An AAR's R.txt lists its own + its dependencies' symbols: longest first
    libs.sort(Comparator.comparingLong(AndroidPrep::symbols).reversed().thenComparing(Path::toString));
    Path manifest = main.resolve("AndroidManifest.xml"), res = main.resolve("res"), assets = main.resolve("assets");
    Path fw = p("framework"), gen = p("gen"), apk = p("apk");
    List<String> cmd = new ArrayList<>(List.of(A.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", "" + manifest, "-S", "" + res));
    Set<String> pkgs = new LinkedHashSet<>();
    for (Path d : libs) {
      // A library's res goes in as -S only when it holds at least one regular file; walk of a
      // missing folder yields nothing.
      if (walk(d.resolve("res")).anyMatch(Files::isRegularFile)) cmd.addAll(List.of("-S", "" + d.resolve("res")));
      // empty R.txt: the AAR has and uses no resources, so no R class
      if (symbols(d) != 0 && Files.exists(d.resolve("AndroidManifest.xml"))) pkgs.add(pkg(d.resolve("AndroidManifest.xml")));
    }
    // The app's own package already gets an R class, so it is dropped from --extra-packages.
    pkgs.remove(pkg(manifest));
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", "" + assets));
    cmd.addAll(List.of("-I", "" + fw, "-J", "" + gen, "-F", "" + apk));
    if (!pkgs.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", pkgs)));

    String line = String.join(" ", cmd);
    Path stamp = Paths.get(apk + ".cmd");
    // The newest modification time over every file and directory under the inputs, or 0 when none
    // exist.
    long newest = Stream.concat(Stream.of(manifest, res, assets, fw), libs.stream())
        .flatMap(AndroidPrep::walk).mapToLong(AndroidPrep::mtime).max().orElse(0);
    // mtime gives -1 for a missing APK, so with newest 0 the check still fails and aapt runs.
    if (Files.exists(stamp) && Files.readString(stamp).equals(line) && mtime(apk) >= newest) {
      System.out.println("[android-prep] resources up to date: " + apk);
      return;
    }
    if (!Files.isRegularFile(fw)) fail("no " + fw);
    // Reverse path order deletes children before their parent directories, since a non-empty
    // directory cannot be deleted.
    walk(gen).sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); // no stale R.java
    Files.createDirectories(gen);
    System.out.println("[android-prep] " + line);
    int rc = -1;
    try {
      rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    } catch (IOException e) {
      fail(e.getMessage());
    }
    if (rc != 0) fail("aapt exit code " + rc);
    // Written only after exit code 0, so a failed run is retried next time.
    Files.writeString(stamp, line);
    System.out.println("[android-prep] R for app + " + pkgs.size() + " library packages, " + apk);
  }

  /** Unpack each AAR of a build-classpath list to target/aars/<repo path>, copy classes.jar + libs/*.jar. */
  static List<Path> unpack(Path list, Path out) throws IOException {
    List<Path> dirs = new ArrayList<>();
    Path repo = p("repo");
    // With out missing, every AAR is unpacked again even if its marker is current.
    boolean noClasses = !Files.exists(out); // e.g. target/classes deleted: copy every AAR's classes again
    // A missing list gives the single entry "", which lacks ".aar" and is skipped.
    for (String s : (Files.exists(list) ? Files.readString(list).trim() : "").split(File.pathSeparator)) {
      if (!s.endsWith(".aar")) continue;
      // For example, repo/x/y/1.0/y-1.0.aar becomes target/aars/x/y/1.0/y-1.0; an AAR outside repo
      // keeps only its file name.
      Path aar = Paths.get(s), rel = aar.startsWith(repo) ? repo.relativize(aar) : aar.getFileName();
      Path dir = list.getParent().resolve(rel.toString().replaceAll("\\.aar$", "")), done = dir.resolve(".unpacked");
      // A missing marker has mtime -1, so the AAR is unpacked.
      if (noClasses || mtime(done) < mtime(aar)) {
        unzip(aar, dir, false);
        // Copies only class files, from classes.jar and every jar under libs, into out.
        Stream.concat(Stream.of(dir.resolve("classes.jar")), walk(dir.resolve("libs")))
            .filter(j -> j.toString().endsWith(".jar") && Files.isRegularFile(j)).forEach(j -> unzip(j, out, true));
        Files.writeString(done, s);
      }
      // Added whether or not it was unpacked this run.
      dirs.add(dir);
    }
    return dirs;
  }

  static void unzip(Path zip, Path dest, boolean classesOnly) {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || classesOnly && (n.startsWith("META-INF/") || !n.endsWith(".class"))) continue;
        Path o = dest.resolve(n).normalize();
        // Refuses an entry whose normalized path leaves dest, such as "../x".
        if (!o.startsWith(dest)) throw new IOException("bad entry " + n + " in " + zip);
        Files.createDirectories(o.getParent());
        Files.copy(in, o, StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  static String pkg(Path manifest) throws IOException {
    Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    if (!m.find()) fail("no package= in " + manifest);
    return m.group(1);
  }

  static long symbols(Path aarDir) { // lines of R.txt, -1 if absent (then R is generated)
    try (Stream<String> s = Files.lines(aarDir.resolve("R.txt"))) { return s.count(); } catch (IOException e) { return -1; }
  }

  static Stream<Path> walk(Path root) {
    // Collecting closes the walk's stream before returning; an unreadable or missing root gives an
    // empty stream.
    try (Stream<Path> s = Files.walk(root)) { return s.collect(Collectors.toList()).stream(); }
    catch (IOException e) { return Stream.empty(); }
  }

  static long mtime(Path x) {
    try { return Files.getLastModifiedTime(x).toMillis(); } catch (IOException e) { return -1; }
  }

  /**
   * A missing argument stops the run with a NullPointerException naming the key.
   */
  static Path p(String k) { return Paths.get(Objects.requireNonNull(A.get(k), "missing argument " + k)); }

  static void fail(String msg) {
    System.err.println("[android-prep] ERROR: " + msg + " (apt-get install -y aapt android-framework-res?)");
    System.exit(2);
  }
}
