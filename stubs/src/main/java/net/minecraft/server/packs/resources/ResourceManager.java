// Stand-in for Minecraft's ResourceManager: the server's data files from the class path and the world's data packs.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.ClasspathScanner;

/**
 * Data files "data/&lt;namespace&gt;/&lt;path&gt;": first those on the class path (vanilla stand-in and mods),
 * then each pack folder of the data pack directories in name order; a later pack overrides an earlier one.
 */
public class ResourceManager {
    /** One file: its full id ("ns:skills/a.json") and how to open it. */
    public record Resource(ResourceLocation id, String source, IOSupplier opener) {
        public InputStream open() throws IOException { return opener.get(); }
    }

    @FunctionalInterface
    public interface IOSupplier { InputStream get() throws IOException; }

    private final List<Path> datapackDirectories;

    /** @param datapackDirectories folders such as world/datapacks, each holding pack folders with a data/ tree */
    public ResourceManager(List<Path> datapackDirectories) { this.datapackDirectories = List.copyOf(datapackDirectories); }
    public ResourceManager(Path... datapackDirectories) { this(List.of(datapackDirectories)); }

    /** The pack folders found in the data pack directories, in the order they apply. */
    public List<Path> packs() {
        List<Path> packs = new ArrayList<>();
        for (Path dir : datapackDirectories) {
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> list = Files.list(dir)) {
                // Every pack folder with a data folder applies here, in name order; the game
                // applies only the selected packs, in their chosen order.
                list.filter(p -> Files.isDirectory(p.resolve("data"))).sorted().forEach(packs::add);
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        return packs;
    }

    /**
     * listResources(folder, filter): every file under data/&lt;ns&gt;/&lt;folder&gt;/, keyed "ns:folder/rest",
     * the last pack winning for the same id.
     */
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        for (ClasspathScanner.Entry entry : ClasspathScanner.list("data/")) {
            ResourceLocation id = idOf(entry.name().substring("data/".length()), folder);
            if (id != null && filter.test(id)) found.put(id, new Resource(id, entry.root().toString(), entry::open));
        }
        for (Path pack : packs()) {
            Path data = pack.resolve("data");
            try (Stream<Path> walk = Files.walk(data)) {
                for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                    ResourceLocation id = idOf(data.relativize(file).toString().replace('\\', '/'), folder);
                    if (id != null && filter.test(id)) found.put(id, new Resource(id, pack.getFileName().toString(), () -> Files.newInputStream(file)));
                }
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        return found;
    }

    private static ResourceLocation idOf(String relative, String folder) {
        int slash = relative.indexOf('/');
        if (slash <= 0) return null;
        String namespace = relative.substring(0, slash), path = relative.substring(slash + 1);
        if (!path.startsWith(folder + "/")) return null;
        return ResourceLocation.m_135820_(namespace + ":" + path);
    }
}
