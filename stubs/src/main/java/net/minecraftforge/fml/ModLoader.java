// Stand-in for Forge's mod loader (FML): finds, constructs and wires the mods on the class path.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.ClasspathScanner;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Host entry: {@link #load(Path, Dist)}. Scans the class path's class files for the @Mod and
 * @Mod.EventBusSubscriber annotations (by their descriptors, before loading the classes), constructs each mod
 * listed in META-INF/mods.toml with its own mod bus as the active context, registers the subscribers (FORGE bus: MinecraftForge.EVENT_BUS;
 * MOD bus: the mod's bus; those limited to Dist.CLIENT only on the client), posts RegisterEvent for every
 * registry on the mod buses (DeferredRegister entries), and loads every registered config from
 * gameDir/config/&lt;file&gt; (client configs only on the client). Calling load again starts over.
 */
public final class ModLoader {
    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final Map<String, Object> MOD_INSTANCES = new LinkedHashMap<>();
    private static final List<ModConfig> CONFIGS = new ArrayList<>();
    private static IEventBus fallbackBus = new EventBus("mod");
    private static String activeModId;
    private static Path gameDir;

    /** Loads every mod on the class path for the given side; configs live in gameDir/config. */
    public static synchronized void load(Path gameDirectory, Dist dist) {
        reset();
        gameDir = gameDirectory.toAbsolutePath();
        FMLEnvironment.dist = dist;

        List<String> modClasses = new ArrayList<>(), subscriberClasses = new ArrayList<>(), declaredIds = new ArrayList<>();
        for (ClasspathScanner.Entry entry : ClasspathScanner.list("")) {
            String name = entry.name();
            if (name.equals("META-INF/mods.toml")) {
                CommentedConfig toml = new TomlParser().parse(new String(entry.readAllBytes(), StandardCharsets.UTF_8));
                List<Config> mods = toml.getOrElse("mods", List.of());
                for (Config mod : mods) declaredIds.add(mod.get("modId"));
            }
            if (!name.endsWith(".class") || name.startsWith("net/minecraft/") || name.startsWith("net/minecraftforge/")
                    || name.startsWith("com/mojang/") || name.equals("module-info.class") || name.startsWith("META-INF/")) continue;
            String bytes = new String(entry.readAllBytes(), StandardCharsets.ISO_8859_1);
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            if (bytes.contains(MOD_DESCRIPTOR) && !modClasses.contains(className)) modClasses.add(className);
            if (bytes.contains(SUBSCRIBER_DESCRIPTOR) && !subscriberClasses.contains(className)) subscriberClasses.add(className);
        }

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModLoader.class.getClassLoader();
        for (String className : modClasses) {
            Class<?> type = loadClass(loader, className, true);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) continue;
            if (!declaredIds.contains(mod.value())) throw new IllegalStateException("Mod " + mod.value() + " (" + className + ") has no entry in META-INF/mods.toml");
            IEventBus bus = new EventBus("mod:" + mod.value());
            MOD_BUSES.put(mod.value(), bus);
            activeModId = mod.value();
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                MOD_INSTANCES.put(mod.value(), constructor.newInstance());
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Failed to create mod instance. ModID: " + mod.value() + ", class " + className, e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to create mod instance. ModID: " + mod.value() + ", class " + className, e);
            } finally {
                activeModId = null;
            }
        }

        for (String className : subscriberClasses) {
            Class<?> type = loadClass(loader, className, false);
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(dist)) continue;
            IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE ? MinecraftForge.EVENT_BUS
                    : MOD_BUSES.getOrDefault(subscriber.modid(), modBus());
            bus.register(type);
        }

        for (IForgeRegistry<?> registry : ForgeRegistries.all()) postModEvent(new RegisterEvent(registry));

        for (ModConfig config : CONFIGS) {
            if (config.getType() == ModConfig.Type.CLIENT && dist != Dist.CLIENT) continue;
            // Server configs load here too, from gameDir/config. Forge loads them for each world
            // from its serverconfig folder.
            config.getSpec().load(configDir().resolve(config.getFileName()));
        }
    }

    private static Class<?> loadClass(ClassLoader loader, String name, boolean initialize) {
        try { return Class.forName(name, initialize, loader); }
        catch (ClassNotFoundException e) { throw new IllegalStateException("Cannot load " + name, e); }
    }

    private static void reset() {
        MinecraftForge.EVENT_BUS.clear();
        MOD_BUSES.clear();
        MOD_INSTANCES.clear();
        for (ModConfig config : CONFIGS) config.getSpec().unload();
        CONFIGS.clear();
        fallbackBus = new EventBus("mod");
        SimpleChannel.clearQueues();
    }

    /** The mod bus: of the mod being constructed, else of the first mod loaded. */
    public static synchronized IEventBus modBus() {
        if (activeModId != null && MOD_BUSES.containsKey(activeModId)) return MOD_BUSES.get(activeModId);
        return MOD_BUSES.isEmpty() ? fallbackBus : MOD_BUSES.values().iterator().next();
    }

    /** Posts an event on every mod bus (registration events such as RegisterKeyMappingsEvent). */
    public static boolean postModEvent(Event event) {
        boolean canceled = false;
        List<IEventBus> buses = MOD_BUSES.isEmpty() ? List.of(fallbackBus) : List.copyOf(MOD_BUSES.values());
        for (IEventBus bus : buses) canceled |= bus.post(event);
        return canceled;
    }

    /** Writes every loaded config's current values to its file. */
    public static synchronized void saveConfigs() {
        for (ModConfig config : CONFIGS) if (config.getSpec().isLoaded()) config.getSpec().save();
    }

    public static Path gameDir() { return gameDir; }
    public static Path configDir() { return (gameDir == null ? Path.of(".").toAbsolutePath() : gameDir).resolve("config"); }

    static String activeModId() { return activeModId; }
    static void addConfig(ModConfig config) { CONFIGS.add(config); }

    private ModLoader() {}
}
