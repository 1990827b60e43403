// Stand-in for Minecraft's CraftingMenu: only what Astral Skill Tree calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class CraftingMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final ContainerLevelAccess access;

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(containerId);
        this.inventory = inventory;
        this.access = access;
    }

    /** A crafting table menu stays open while its player is within reach of the table position. */
    @Override public boolean m_6875_(Player player) {
        // Unlike the game, this never checks that the table block is still there.
        return player.m_6084_() && player.m_20182_().m_82557_(net.minecraft.world.phys.Vec3.m_82512_(access.pos())) <= 64.0;
    }
}
