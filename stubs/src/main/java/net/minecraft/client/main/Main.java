// Stand-in for Minecraft's client entry point: starts the stand-in game and reads the console's verbs.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.fml.ModLoader;

import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final Map<String, String> USAGE = Map.ofEntries(
            Map.entry("tick", "tick [n]"), Map.entry("key", "key <name> [down|up]"), Map.entry("click", "click <x> <y> [button]"),
            Map.entry("drag", "drag <x1> <y1> <x2> <y2> [button]"), Map.entry("scroll", "scroll <x> <y> <amount>"), Map.entry("type", "type <text>"),
            Map.entry("shot", "shot <file.png>"), Map.entry("size", "size <w> <h>"), Map.entry("pos", "pos <x> <y> <z>"),
            Map.entry("look", "look <yaw> <pitch>"), Map.entry("level", "level <n>"), Map.entry("xp", "xp <n>"),
            Map.entry("spawn", "spawn <type> <x> <y> <z> [max health]"), Map.entry("attack", "attack <id> <amount>"),
            Map.entry("hurt", "hurt <amount> <generic|fall|fire|explosion|mob> [id]"), Map.entry("block", "block <x> <y> <z> <block>"),
            Map.entry("break", "break <x> <y> <z>"), Map.entry("dimension", "dimension <overworld|the_nether|the_end|id>"),
            Map.entry("advancement", "advancement <id>"), Map.entry("give", "give <item> [count]"), Map.entry("use", "use"),
            Map.entry("brew", "brew"), Map.entry("fish", "fish"), Map.entry("sleep", "sleep"), Map.entry("die", "die"),
            Map.entry("status", "status"), Map.entry("quit", "quit"),
            Map.entry("structure", "structure <id> <x1> <y1> <z1> <x2> <y2> <z2>"));

    private static Path startDir;
    private static Minecraft minecraft;
    private static MinecraftServer server;

    /** A verb line with a wrong number or kind of arguments. */
    private static final class UsageException extends RuntimeException {}

    /**
     * args is never read here, whereas the game's main takes its launch options from it.
     */
    public static void main(String[] args) throws IOException {
        startDir = Path.of("").toAbsolutePath();
        Path run = startDir.resolve("run");
        Files.createDirectories(run.resolve("config"));
        Files.createDirectories(run.resolve("world").resolve("datapacks"));
        ModLoader.load(run, Dist.CLIENT);
        minecraft = new Minecraft(run);
        server = new MinecraftServer(run.resolve("world"));
        server.start();
        minecraft.login(server.login("Dev"));

        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            if (line.equals("quit")) break;
            String verb = line.startsWith("/") ? "/" : line.split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
            try {
                run(verb, line);
            } catch (UsageException | NumberFormatException e) {
                System.out.println("Usage: " + USAGE.get(verb));
            } catch (RuntimeException e) {
                System.out.println("Error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            }
            System.out.flush();
        }
        quit();
    }

    private static void run(String verb, String line) {
        String[] a = line.split("\\s+");
        String rest = line.substring(Math.min(line.length(), a[0].length())).strip();
        ServerPlayer dev = dev();
        switch (verb) {
            case "/" -> server.runCommand(dev, line);
            case "tick" -> tick(a.length > 1 ? positive(a[1]) : 1);
            case "key" -> key(a);
            case "click" -> { need(a, 2, 3); minecraft.click(d(a[1]), d(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0); }
            case "drag" -> { need(a, 4, 5); minecraft.drag(d(a[1]), d(a[2]), d(a[3]), d(a[4]), a.length > 5 ? Integer.parseInt(a[5]) : 0); }
            case "scroll" -> { need(a, 3, 3); minecraft.scroll(d(a[1]), d(a[2]), d(a[3])); }
            case "type" -> { if (rest.isEmpty()) throw new UsageException(); minecraft.typeText(rest); }
            case "shot" -> {
                if (rest.isEmpty()) throw new UsageException();
                Path file = startDir.resolve(rest);
                minecraft.screenshot(file);
                System.out.println("Saved screenshot as " + file);
            }
            case "size" -> { need(a, 2, 2); minecraft.resize(positive(a[1]), positive(a[2])); }
            case "pos" -> { need(a, 3, 3); dev.teleportTo(d(a[1]), d(a[2]), d(a[3])); }
            case "look" -> { need(a, 2, 2); dev.setYRot((float) d(a[1])); dev.setXRot((float) d(a[2])); }
            case "level" -> { need(a, 1, 1); dev.setExperienceLevels(Integer.parseInt(a[1])); }
            case "xp" -> { need(a, 1, 1); dev.giveExperiencePoints(Integer.parseInt(a[1])); }
            case "spawn" -> spawn(dev, a);
            case "attack" -> {
                need(a, 2, 2);
                Entity target = entity(Integer.parseInt(a[1]));
                dev.attack(target, (float) d(a[2]));
                System.out.println(describe(target));
            }
            case "hurt" -> {
                need(a, 2, 3);
                if (!DamageSources.names().contains(a[2])) throw new IllegalArgumentException("Unknown damage type: " + a[2]);
                Entity attacker = a.length > 3 ? entity(Integer.parseInt(a[3])) : null;
                dev.hurt(dev.damageSources().byName(a[2], attacker), (float) d(a[1]));
                System.out.println(describe(dev()));
            }
            case "block" -> {
                need(a, 4, 4);
                Block block = Blocks.byId(a[4]);
                if (block == null) throw new IllegalArgumentException("Unknown block: " + a[4]);
                dev.level().setBlock(pos(a), block.m_49966_());
            }
            case "structure" -> {
                need(a, 7, 7);
                Structure structure = Structure.byId(a[1]);
                if (structure == null) throw new IllegalArgumentException("Unknown structure: " + a[1]);
                dev.serverLevel().structureManager().place(structure, pos(a[2], a[3], a[4]), pos(a[5], a[6], a[7]));
                System.out.println("Placed " + structure + " in " + dev.level().dimension().m_135782_());
            }
            case "break" -> {
                need(a, 3, 3);
                ServerPlayer.BreakResult result = dev.destroyBlock(pos(a));
                System.out.println(result.broken() ? "Broken (speed " + result.speed() + ", " + result.experience() + " xp)" : "Not broken");
            }
            case "dimension" -> {
                need(a, 1, 1);
                ResourceLocation id = ResourceLocation.m_135820_(a[1].contains(":") ? a[1] : "minecraft:" + a[1]);
                ResourceKey<Level> key = id == null ? null : ResourceKey.m_135785_(Registries.f_256858_, id);
                if (key == null || server.getLevel(key) == null) throw new IllegalArgumentException("Unknown dimension: " + a[1]);
                ServerPlayer after = server.changeDimension(dev, key);
                System.out.println(after.getScoreboardName() + " is in " + after.level().dimension().m_135782_());
            }
            case "advancement" -> {
                need(a, 1, 1);
                ResourceLocation id = ResourceLocation.m_135820_(a[1].contains(":") ? a[1] : "minecraft:" + a[1]);
                Advancement advancement = id == null ? null : server.getAdvancements().m_136041_(id);
                if (advancement == null) throw new IllegalArgumentException("Unknown advancement: " + a[1]);
                if (!dev.m_8960_().awardAll(advancement)) System.out.println("Already earned: " + id);
            }
            case "give" -> {
                need(a, 1, 2);
                Item item = Item.byId(a[1]);
                if (item == null || item == Items.AIR) throw new IllegalArgumentException("Unknown item: " + a[1]);
                dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, a.length > 2 ? positive(a[2]) : 1));
            }
            case "use" -> System.out.println("Used: " + dev.useItem(InteractionHand.MAIN_HAND));
            case "brew" -> {
                ItemStack potion = new ItemStack(Items.f_42589_);
                // The brew event is posted here with no brewing stand, before the potion reaches
                // the inventory; in the game it fires when a player takes a potion out of a
                // brewing stand.
                MinecraftForge.EVENT_BUS.post(new PlayerBrewedPotionEvent(dev, potion));
                dev.getInventory().add(potion);
            }
            case "fish" -> {
                List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Items.f_42526_)));
                if (MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(drops, 1, dev))) return;
                for (ItemStack drop : drops) if (!dev.getInventory().add(drop)) dev.m_36176_(drop, false);
                dev.giveExperiencePoints(1 + dev.getRandom().nextInt(6));
            }
            case "sleep" -> {
                // Sleeping here needs no bed or night: it jumps to the start of the next
                // 24000-tick day, so a day time of 30000 becomes 2 × 24000 = 48000, then posts the
                // wake-up event. The game only skips the night once enough players lie in beds.
                server.setDayTime((server.getDayTime() / 24000L + 1) * 24000L);
                MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(dev, false, false));
            }
            case "die" -> { dev.setHealth(0F); dev.die(dev.damageSources().generic()); }
            case "status" -> status(dev);
            default -> System.out.println("Unknown verb: " + verb);
        }
        // The game draws frames between a player's inputs: the open screen lays out what the input changed.
        if (Set.of("key", "click", "drag", "scroll", "type").contains(verb)) minecraft.render();
    }

    private static ServerPlayer dev() { return (ServerPlayer) minecraft.f_91074_; }

    /** n game ticks: the server's, the client's, then a frame (ViewportEvent). */
    private static void tick(int n) {
        // Time moves only when tick runs, with one frame drawn per tick, whereas the game ticks on
        // its own at 20 per second and draws frames as often as it can.
        for (int i = 0; i < n; i++) {
            server.tick();
            minecraft.tick();
            minecraft.render();
        }
    }

    private static void key(String[] a) {
        need(a, 1, 2);
        int code = InputConstants.keyCode(a[1]);
        if (code == GLFW.GLFW_KEY_UNKNOWN) throw new IllegalArgumentException("Unknown key: " + a[1]);
        String mode = a.length > 2 ? a[2].toLowerCase(Locale.ROOT) : "press";
        switch (mode) {
            case "down" -> minecraft.keyDown(code);
            case "up" -> minecraft.keyUp(code);
            case "press" -> { minecraft.keyDown(code); tick(1); minecraft.keyUp(code); }
            default -> throw new UsageException();
        }
    }

    private static void spawn(ServerPlayer dev, String[] a) {
        need(a, 4, 5);
        EntityType<?> type = EntityType.byId(a[1]);
        if (type == null || type == EntityType.PLAYER) throw new IllegalArgumentException("Unknown entity type: " + a[1]);
        Entity entity = type.create(dev.level());
        if (entity == null) throw new IllegalArgumentException("Cannot spawn " + a[1]);
        entity.setPos(d(a[2]), d(a[3]), d(a[4]));
        if (a.length > 5) {
            if (!(entity instanceof LivingEntity living)) throw new IllegalArgumentException(a[1] + " has no health");
            living.m_21051_(Attributes.f_22276_).setBaseValue(positive(a[5]));
            living.setHealth(living.getMaxHealth());
        }
        if (!dev.level().addFreshEntity(entity)) throw new IllegalStateException("Could not add " + a[1]);
        System.out.println("Spawned " + EntityType.getKey(type) + " with id " + entity.getId());
    }

    /** The entity with the id: in Dev's level first, then in the other levels. */
    private static Entity entity(int id) {
        Entity found = dev().level().getEntity(id);
        for (ServerLevel level : server.getAllLevels()) if (found == null) found = level.getEntity(id);
        if (found == null || found.isRemoved()) throw new IllegalArgumentException("No entity with id " + id);
        return found;
    }

    private static String describe(Entity entity) {
        String name = entity.getName().getString() + " #" + entity.getId();
        if (!(entity instanceof LivingEntity living)) return name + (entity.isRemoved() ? " removed" : "");
        if (living.isDead() || living.isRemoved()) return name + " died";
        return String.format(Locale.ROOT, "%s: health %.1f/%.1f, absorption %.1f", name, living.getHealth(), living.getMaxHealth(), living.getAbsorptionAmount());
    }

    private static void status(ServerPlayer dev) {
        System.out.printf(Locale.ROOT, "Health %.1f/%.1f, absorption %.1f, food %d%n", dev.getHealth(), dev.getMaxHealth(),
                dev.getAbsorptionAmount(), dev.getFoodData().getFoodLevel());
        System.out.printf(Locale.ROOT, "Level %d (%.0f%% to next), position %.2f %.2f %.2f, yaw %.1f, pitch %.1f, dimension %s%n",
                dev.experienceLevel, dev.experienceProgress * 100, dev.getX(), dev.getY(), dev.getZ(), dev.getYRot(), dev.getXRot(),
                dev.level().dimension().m_135782_());
        String effects = dev.getActiveEffects().stream().map(MobEffectInstance::toString).collect(Collectors.joining(", "));
        ItemStack held = dev.getMainHandItem();
        System.out.println("Effects: " + (effects.isEmpty() ? "none" : effects) + "; held: " + (held.m_41619_() ? "nothing" : held));
    }

    /** Client logout, server logout (saving Dev), the configs, the end. */
    private static void quit() {
        ServerPlayer dev = dev();
        minecraft.logout();
        if (dev != null) server.logout(dev);
        server.stop();
        ModLoader.saveConfigs();
        System.out.flush();
    }

    private static void need(String[] a, int min, int max) {
        if (a.length - 1 < min || a.length - 1 > max) throw new UsageException();
    }

    private static double d(String text) {
        double value = Double.parseDouble(text);
        if (!Double.isFinite(value)) throw new NumberFormatException(text);
        return value;
    }

    private static int positive(String text) {
        int value = Integer.parseInt(text);
        if (value <= 0) throw new UsageException();
        return value;
    }

    private static BlockPos pos(String[] a) { return pos(a[1], a[2], a[3]); }

    private static BlockPos pos(String x, String y, String z) {
        return new BlockPos(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z));
    }

    private Main() {}
}
