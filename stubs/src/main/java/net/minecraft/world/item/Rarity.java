// Stand-in for Minecraft's Rarity: only what Astral Skill Tree calls.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
