// Stand-in for Minecraft's InteractionResult: the outcome of using an item.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Minecraft also has CONSUME_PARTIAL; this stub does not.
     */
    SUCCESS, CONSUME, PASS, FAIL;

}
