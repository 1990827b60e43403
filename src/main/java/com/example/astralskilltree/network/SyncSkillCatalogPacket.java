/*
 * Sends the full skill catalog from the server to the client, which installs it with
 * SkillRegistry.replaceAll. encode writes every SkillDefinition field in a fixed order, and decode
 * reads the fields back in the same order with the same string limits. Adding, removing or
 * reordering a field means changing both methods together. decode throws IllegalArgumentException
 * on a collection count outside its fixed range or on an unreadable identifier, and that stops
 * decoding of the packet.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillNodeType;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.common.skill.SkillRequirements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public record SyncSkillCatalogPacket(List<SkillDefinition> skills) {
    /**
     * List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not reach
     * the packet. It also throws on a null list or a null element.
     */
    public SyncSkillCatalogPacket {
        skills = List.copyOf(skills);
    }

    public static void encode(SyncSkillCatalogPacket packet, FriendlyByteBuf buf) {
        // The count goes first so decode knows how many definitions follow. decode only accepts
        // counts from 180 to 4096, so a catalog smaller than 180 skills fails to decode on the
        // client.
        buf.m_130130_(packet.skills.size());
        for (SkillDefinition skill : packet.skills) {
            writeId(buf, skill.id());
            // Enums travel as their constant names and are rebuilt with valueOf. Renaming a
            // constant on only one side makes valueOf throw during decode.
            buf.m_130072_(skill.branch().name(), 24);
            buf.m_130072_(skill.type().name(), 24);
            buf.writeDouble(skill.x());
            buf.writeDouble(skill.y());
            buf.m_130130_(skill.cost());
            buf.m_130130_(skill.maxRank());
            buf.m_130130_(skill.level());
            // Each list goes through writeIds, which writes the count and then each id. readIds
            // accepts at most 256 entries.
            writeIds(buf, skill.prerequisites());
            writeIds(buf, skill.alternativePrerequisites());
            SkillRequirements requirements = skill.requirements();
            buf.m_130130_(requirements.minPlayerLevel());
            // advancement may be null, so a presence flag tells decode whether an id follows. A
            // null value is sent as false with no id bytes after it.
            buf.writeBoolean(requirements.advancement() != null);
            if (requirements.advancement() != null) writeId(buf, requirements.advancement());
            // Dimension and boss counts are checked on read against 0 to 128.
            buf.m_130130_(requirements.visitedDimensions().size());
            for (ResourceKey<Level> dimension : requirements.visitedDimensions()) {
                // Only the dimension's location is sent. decode rebuilds the key with
                // ResourceKey.m_135785_ under Registries.f_256858_.
                writeId(buf, dimension.m_135782_());
            }
            buf.m_130130_(requirements.defeatedBosses().size());
            for (String boss : requirements.defeatedBosses()) buf.m_130072_(boss, 128);
            writeIds(buf, requirements.conflictingSkills());
            writeId(buf, skill.icon());
            buf.m_130072_(skill.effect().type(), 64);
            buf.m_130130_(skill.effect().values().size());
            // Each entry is written as a key and then a double, after the count. decode accepts at
            // most 128 entries.
            skill.effect().values().forEach((key, value) -> {
                buf.m_130072_(key, 64);
                buf.writeDouble(value);
            });
            buf.m_130130_(skill.effect().cooldownTicks());
            // icon and activationSound both go through writeId, which calls toString, so a null
            // value for either throws here.
            writeId(buf, skill.activationSound());
            buf.m_130072_(skill.visualEffect(), 64);
            buf.writeBoolean(skill.major());
        }
    }

    public static SyncSkillCatalogPacket decode(FriendlyByteBuf buf) {
        // The size is checked before the list is allocated, so an oversized count cannot trigger a
        // huge preallocation.
        int size = bounded(buf.m_130242_(), 180, 4096);
        List<SkillDefinition> skills = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            ResourceLocation id = readId(buf);
            SkillBranch branch = SkillBranch.valueOf(buf.m_130136_(24));
            SkillNodeType type = SkillNodeType.valueOf(buf.m_130136_(24));
            // Declarators are evaluated left to right, so x is read before y, which matches the
            // write order. The same rule holds for cost, maxRank and level on the next line.
            double x = buf.readDouble(), y = buf.readDouble();
            int cost = buf.m_130242_(), maxRank = buf.m_130242_(), level = buf.m_130242_();
            List<ResourceLocation> prerequisites = readIds(buf);
            List<ResourceLocation> alternatives = readIds(buf);
            int minPlayerLevel = buf.m_130242_();
            // If the flag is false, nothing more is read here and the advancement stays null.
            ResourceLocation advancement = buf.readBoolean() ? readId(buf) : null;
            int dimensionCount = bounded(buf.m_130242_(), 0, 128);
            // Dimensions and bosses are collected into HashSets, so duplicates collapse and the
            // sent order is not kept.
            Set<ResourceKey<Level>> dimensions = new HashSet<>();
            for (int number = 0; number < dimensionCount; number++) {
                dimensions.add(ResourceKey.m_135785_(Registries.f_256858_, readId(buf)));
            }
            int bossCount = bounded(buf.m_130242_(), 0, 128);
            Set<String> bosses = new HashSet<>();
            for (int number = 0; number < bossCount; number++) bosses.add(buf.m_130136_(128));
            List<ResourceLocation> conflicts = readIds(buf);
            ResourceLocation icon = readId(buf);
            String effectType = buf.m_130136_(64);
            int valueCount = bounded(buf.m_130242_(), 0, 128);
            // When the same key arrives twice, HashMap.put keeps the later value.
            Map<String, Double> values = new HashMap<>();
            for (int number = 0; number < valueCount; number++) {
                values.put(buf.m_130136_(64), buf.readDouble());
            }
            int cooldown = buf.m_130242_();
            ResourceLocation sound = readId(buf);
            String visual = buf.m_130136_(64);
            boolean major = buf.readBoolean();
            // The arguments are positional and must follow the component order of SkillDefinition,
            // SkillRequirements and SkillEffect.
            skills.add(new SkillDefinition(id, branch, type, x, y, cost, maxRank, level,
                    prerequisites, alternatives,
                    new SkillRequirements(minPlayerLevel, advancement, dimensions, bosses, conflicts),
                    icon, new SkillDefinition.SkillEffect(effectType, values, cooldown),
                    sound, visual, major));
        }
        return new SyncSkillCatalogPacket(skills);
    }

    public static void handle(SyncSkillCatalogPacket packet,
                              Supplier<NetworkEvent.Context> context) {
        // Replaces the client's whole skill registry with the received list. Nothing happens
        // outside the client dist.
        if (FMLEnvironment.dist == Dist.CLIENT) SkillRegistry.replaceAll(packet.skills);
    }

    private static void writeId(FriendlyByteBuf buf, ResourceLocation id) {
        // Ids travel as text with a limit of 256, the same limit readId passes.
        buf.m_130072_(id.toString(), 256);
    }

    private static ResourceLocation readId(FriendlyByteBuf buf) {
        ResourceLocation id = ResourceLocation.m_135820_(buf.m_130136_(256));
        // A null result from m_135820_ becomes an exception, so no null id ever enters a decoded
        // definition.
        if (id == null) throw new IllegalArgumentException("Invalid skill catalog identifier");
        return id;
    }

    private static void writeIds(FriendlyByteBuf buf, List<ResourceLocation> ids) {
        buf.m_130130_(ids.size());
        for (ResourceLocation id : ids) writeId(buf, id);
    }

    private static List<ResourceLocation> readIds(FriendlyByteBuf buf) {
        // Each id list may hold 0 to 256 entries. An empty list writes only a zero count and reads
        // back as an empty ArrayList.
        int size = bounded(buf.m_130242_(), 0, 256);
        List<ResourceLocation> ids = new ArrayList<>(size);
        for (int index = 0; index < size; index++) ids.add(readId(buf));
        return ids;
    }

    /**
     * Both bounds are inclusive. For example, bounded(128, 0, 128) returns 128, while bounded(129,
     * 0, 128) and bounded(-1, 0, 128) throw.
     */
    private static int bounded(int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException("Invalid skill catalog collection size " + value);
        }
        return value;
    }
}
