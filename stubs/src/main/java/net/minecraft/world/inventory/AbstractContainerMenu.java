// Stand-in for Minecraft's AbstractContainerMenu: an open container screen on the server.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    /** Whether the player may keep this menu open. */
    public abstract boolean m_6875_(Player player);
}
