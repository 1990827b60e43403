// Stand-in for Forge's AddReloadListenerEvent: collects the server's data reload listeners.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent() {}

    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }

    /** The listeners in the order they were added; the server runs them on start and on each reload. */
    public List<PreparableReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
}
