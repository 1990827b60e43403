// Stand-in helper for FML's classpath scanning: lists files of the class path's directories and mod jars.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds files on the class path: every directory entry and every jar that is not a library from the
 * Maven repository or the JDK. Used for @Mod classes, lang files and data files.
 */
public final class ClasspathScanner {
    /** A file found on the class path: its name ("assets/x/lang/en_us.json") and where it is. */
    public record Entry(String name, Path root) {
        public InputStream open() throws IOException {
            if (Files.isDirectory(root)) return Files.newInputStream(root.resolve(name));
            ZipFile zip = new ZipFile(root.toFile());
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) { zip.close(); throw new IOException("Missing " + name + " in " + root); }
            InputStream in = zip.getInputStream(entry);
            return new java.io.FilterInputStream(in) {
                @Override public void close() throws IOException { super.close(); zip.close(); }
            };
        }
        public byte[] readAllBytes() {
            try (InputStream in = open()) { return in.readAllBytes(); } catch (IOException e) { throw new UncheckedIOException(e); }
        }
    }

    private static final Map<Path, List<String>> JAR_CACHE = new HashMap<>();

    /** The class path roots: directories and non-library jars, in class path order. */
    public static synchronized List<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String part : System.getProperty("java.class.path", "").split(File.pathSeparator)) addRoot(roots, part);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ClasspathScanner.class.getClassLoader();
        for (String probe : new String[]{"", "assets", "data", "META-INF/mods.toml"}) {
            try {
                Enumeration<URL> urls = loader.getResources(probe);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    try {
                        if (url.getProtocol().equals("file")) {
                            Path p = Paths.get(url.toURI());
                            for (int i = 0, n = probe.isEmpty() ? 0 : probe.split("/").length; i < n; i++) p = p.getParent();
                            addRoot(roots, p.toString());
                        } else if (url.getProtocol().equals("jar")) {
                            addRoot(roots, Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).toString());
                        }
                    } catch (Exception ignored) { }
                }
            } catch (IOException ignored) { }
        }
        return new ArrayList<>(roots);
    }

    private static void addRoot(Set<Path> roots, String part) {
        if (part == null || part.isBlank()) return;
        Path path = Paths.get(part).toAbsolutePath().normalize();
        if (!Files.exists(path) || roots.contains(path)) return;
        if (Files.isDirectory(path)) { roots.add(path); return; }
        String s = path.toString().replace('\\', '/');
        if (!s.endsWith(".jar") || s.contains("/.m2/repository/") || s.contains("/jdk") || s.contains("/jre/")) {
            // a manifest-only class path jar (surefire) names the real entries
            if (s.endsWith(".jar") && !s.contains("/.m2/repository/")) readManifestClassPath(roots, path);
            return;
        }
        roots.add(path);
        readManifestClassPath(roots, path);
    }

    private static void readManifestClassPath(Set<Path> roots, Path jar) {
        try (JarFile file = new JarFile(jar.toFile())) {
            Manifest manifest = file.getManifest();
            String cp = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
            if (cp == null) return;
            for (String ref : cp.trim().split("\\s+")) {
                try {
                    URL url = new URL(jar.toUri().toURL(), ref);
                    if (url.getProtocol().equals("file")) addRoot(roots, Paths.get(url.toURI()).toString());
                } catch (Exception ignored) { }
            }
        } catch (IOException ignored) { }
    }

    /** Every file whose name starts with the prefix, in class path order (the same name may come from several roots). */
    public static List<Entry> list(String prefix) {
        List<Entry> found = new ArrayList<>();
        for (Path root : roots()) for (String name : names(root, prefix)) found.add(new Entry(name, root));
        return found;
    }

    private static List<String> names(Path root, String prefix) {
        List<String> out = new ArrayList<>();
        if (Files.isDirectory(root)) {
            String first = prefix.contains("/") ? prefix.substring(0, prefix.lastIndexOf('/')) : "";
            Path start = first.isEmpty() ? root : root.resolve(first);
            if (!Files.isDirectory(start)) return out;
            try (Stream<Path> walk = Files.walk(start)) {
                walk.filter(Files::isRegularFile).forEach(p -> {
                    String name = root.relativize(p).toString().replace('\\', '/');
                    if (name.startsWith(prefix)) out.add(name);
                });
            } catch (IOException e) { throw new UncheckedIOException(e); }
            out.sort(null);
            return out;
        }
        List<String> all;
        synchronized (JAR_CACHE) {
            all = JAR_CACHE.computeIfAbsent(root, r -> {
                List<String> names = new ArrayList<>();
                try (ZipFile zip = new ZipFile(r.toFile())) {
                    zip.stream().filter(e -> !e.isDirectory()).forEach(e -> names.add(e.getName()));
                } catch (IOException ignored) { }
                names.sort(null);
                return names;
            });
        }
        for (String name : all) if (name.startsWith(prefix)) out.add(name);
        return out;
    }

    private ClasspathScanner() {}
}
