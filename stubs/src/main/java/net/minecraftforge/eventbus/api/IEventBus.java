// Stand-in for Forge's IEventBus: only what Astral Skill Tree and the host call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the @SubscribeEvent methods: static ones of a Class, instance ones of an object. */
    void register(Object target);

    /** A listener for the event type of the consumer's argument. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** A listener for an explicit event type. */
    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);

    void unregister(Object target);

    /** Delivers the event; true when it ends up canceled. */
    boolean post(Event event);

    /** Drops every listener (the loader does this before loading again). */
    void clear();
}
