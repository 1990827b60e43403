// Stand-in for Minecraft's PreparableReloadListener: what AddReloadListenerEvent collects; the server runs each one.
package net.minecraft.server.packs.resources;

/**
 * Reload is synchronous here; the game's reload runs asynchronously.
 */
public interface PreparableReloadListener {
    /** Reads what the listener needs from the resource manager and applies it. */
    void onResourceManagerReload(ResourceManager manager);

    default String getName() { return getClass().getSimpleName(); }
}
