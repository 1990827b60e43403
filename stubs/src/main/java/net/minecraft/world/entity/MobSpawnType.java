// Stand-in for Minecraft's MobSpawnType: only what Astral Skill Tree calls.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, SPAWNER, COMMAND, SPAWN_EGG, MOB_SUMMONED, EVENT }
