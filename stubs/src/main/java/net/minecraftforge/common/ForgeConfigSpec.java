// Stand-in for Forge's ForgeConfigSpec: only what Astral Skill Tree calls; TOML files through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A config's layout: named values in pushed sections, their defaults, ranges and comments. Once the loader
 * binds it to a file, the values come from the file (invalid or missing ones corrected to their defaults) and
 * save() writes the current values back.
 */
public class ForgeConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public List<ConfigValue<?>> getValues() { return values; }
    public boolean isLoaded() { return file != null; }

    /** Binds the spec to a TOML file and reads it; a missing file, or any corrected value, writes the file. */
    public synchronized void load(Path file) {
        this.file = file;
        for (ConfigValue<?> v : values) v.reset();
        boolean write = !Files.exists(file);
        if (!write) {
            CommentedConfig config;
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                config = TomlFormat.instance().createParser().parse(reader);
            } catch (Exception e) {
                LOGGER.warn("Config file {} could not be read ({}); writing the defaults", file, e.getMessage());
                config = TomlFormat.newConfig();
            }
            for (ConfigValue<?> v : values) {
                Object raw = config.get(v.path);
                if (!v.accept(raw)) {
                    LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}.", String.join(".", v.path), raw, v.defaultValue);
                    write = true;
                }
            }
        }
        if (write) save();
    }

    /** Forgets the file and goes back to the defaults. */
    public synchronized void unload() {
        file = null;
        for (ConfigValue<?> v : values) v.reset();
    }

    /** Writes the current values, with their comments, to the bound file. */
    public synchronized void save() {
        // With no bound file this stub returns quietly, whereas Forge's save() throws a
        // NullPointerException when no config is attached to the spec.
        if (file == null) return;
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            config.set(v.path, v.serialized());
            String comment = v.fullComment();
            if (!comment.isEmpty()) config.setComment(v.path, comment);
        }
        sectionComments.forEach((section, comment) -> { if (config.contains(section)) config.setComment(section, comment); });
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IOException io) throw new UncheckedIOException(io);
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... lines) { pendingComment = String.join("\n", lines); return this; }

        public Builder push(String section) { return push(List.of(section.split("\\."))); }
        public Builder push(List<String> sections) {
            currentPath.addAll(sections);
            if (pendingComment != null) { sectionComments.put(List.copyOf(currentPath), pendingComment); pendingComment = null; }
            return this;
        }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }
        private List<String> path(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(Arrays.asList(name.split("\\.")));
            return List.copyOf(p);
        }

        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(path(name), defaultValue)); }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(path(name), defaultValue, min, max)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(new DoubleValue(path(name), defaultValue, min, max)); }
        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) { return add(new EnumValue<>(path(name), defaultValue)); }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop() for " + currentPath);
            return new ForgeConfigSpec(values, sectionComments);
        }
    }

    /** One config entry. get() gives the loaded value (the default before loading); set() changes it; save() writes the file. */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        String comment;
        ForgeConfigSpec spec;
        T value;

        ConfigValue(List<String> path, T defaultValue) { this.path = path; this.defaultValue = defaultValue; this.value = defaultValue; }

        @Override public T get() { return value; }
        public void set(T newValue) { value = newValue; }
        public void save() { if (spec != null) spec.save(); }
        public List<String> getPath() { return path; }

        void reset() { value = defaultValue; }
        /** Takes the value read from the file; false when it is missing or invalid (then the default stays). */
        @SuppressWarnings("unchecked")
        boolean accept(Object raw) {
            if (raw == null || !defaultValue.getClass().isInstance(raw)) return false;
            value = (T) raw;
            return true;
        }
        Object serialized() { return value; }
        String extraComment() { return ""; }
        String fullComment() {
            String extra = extraComment();
            String base = comment == null ? "" : comment;
            String all = base.isEmpty() ? extra : extra.isEmpty() ? base : base + "\n" + extra;
            return all.isEmpty() ? "" : Arrays.stream(all.split("\n")).map(l -> " " + l).collect(Collectors.joining("\n"));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }
        @Override boolean accept(Object raw) { if (raw instanceof Boolean b) { value = b; return true; } return false; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;
        IntValue(List<String> path, int defaultValue, int min, int max) { super(path, defaultValue); this.min = min; this.max = max; }
        @Override boolean accept(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return false;
            long v = ((Number) raw).longValue();
            if (v < min || v > max) return false;
            value = (int) v;
            return true;
        }
        @Override String extraComment() { return "Range: " + min + " ~ " + max; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;
        DoubleValue(List<String> path, double defaultValue, double min, double max) { super(path, defaultValue); this.min = min; this.max = max; }
        @Override boolean accept(Object raw) {
            if (!(raw instanceof Number n)) return false;
            double v = n.doubleValue();
            if (Double.isNaN(v) || v < min || v > max) return false;
            value = v;
            return true;
        }
        @Override String extraComment() { return "Range: " + min + " ~ " + max; }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, E defaultValue) { super(path, defaultValue); }
        @Override boolean accept(Object raw) {
            if (!(raw instanceof String s)) return false;
            for (E constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(s)) { value = constant; return true; }
            }
            return false;
        }
        @Override Object serialized() { return value.name(); }
        @Override String extraComment() {
            return "Allowed Values: " + Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
        }
    }
}
