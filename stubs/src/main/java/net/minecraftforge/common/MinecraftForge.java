// Stand-in for Forge's MinecraftForge: only what Astral Skill Tree calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game-event bus (FORGE bus): ticks, players, living entities, commands, reloads. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {}
}
