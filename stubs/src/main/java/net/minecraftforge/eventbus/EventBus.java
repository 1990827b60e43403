// Stand-in for Forge's event bus implementation.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IGenericEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Delivers an event to every listener registered for its class or one of its superclasses: by priority,
 * then in registration order. A generic event (AttachCapabilitiesEvent&lt;Entity&gt;) reaches listeners declared
 * with the same type argument, or with none. Canceled events skip listeners that do not receive canceled ones.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type genericType, EventPriority priority, boolean receiveCanceled,
                            Object owner, Consumer<Event> call, boolean unresolvedLambda) {}

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) { this.name = name; }
    public EventBus() { this("bus"); }

    @Override public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        boolean any = false;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null) continue;
                if (isClass != Modifier.isStatic(method.getModifiers())) {
                    throw new IllegalArgumentException((isClass ? "Expected @SubscribeEvent method " + method + " to be static because register() was called with a class type. "
                            : "Expected @SubscribeEvent method " + method + " to NOT be static because register() was called with an instance type. ")
                            + "Either make the method " + (isClass ? "static" : "non-static") + " or call register() with the " + (isClass ? "instance" : "class"));
                }
                if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but requires " + method.getParameterCount()
                            + " arguments. Event handler methods must require a single argument of an Event subtype.");
                method.setAccessible(true);
                Type param = method.getGenericParameterTypes()[0];
                Type generic = param instanceof ParameterizedType p ? p.getActualTypeArguments()[0] : null;
                if (generic instanceof ParameterizedType gp) generic = gp.getRawType();
                Object receiver = isClass ? null : target;
                listeners.add(new Listener(method.getParameterTypes()[0], generic, annotation.priority(), annotation.receiveCanceled(), target, event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException r) throw r;
                        if (cause instanceof Error err) throw err;
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }, false));
                any = true;
            }
            if (isClass) break;
        }
        if (!any) System.err.println("[" + name + "] " + type.getName() + " has no @SubscribeEvent methods, but register was called anyway.");
    }

    @Override public void unregister(Object target) { listeners.removeIf(l -> l.owner == target); }

    @Override public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = resolveType(listener);
        // Forge reads a lambda's event type from its class and fails when it cannot; here such a
        // lambda is registered for every event, and post skips it when its cast rejects the event.
        addListener(EventPriority.NORMAL, false, type, listener, type == Event.class);
    }

    @Override public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, type, listener);
    }

    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        addListener(priority, receiveCanceled, type, listener, false);
    }

    @SuppressWarnings("unchecked")
    private void addListener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<?> listener, boolean unresolved) {
        listeners.add(new Listener(type, null, priority, receiveCanceled, listener, (Consumer<Event>) listener, unresolved));
    }

    /** The argument type of an anonymous or named Consumer class; a lambda's type cannot be read and gives Event. */
    private static Class<?> resolveType(Consumer<?> listener) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            if (m.getName().equals("accept") && m.getParameterCount() == 1 && !m.isBridge() && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                return m.getParameterTypes()[0];
        }
        return Event.class;
    }

    @Override public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener l : listeners) if (l.eventType.isInstance(event) && genericMatches(l, event)) matching.add(l);
        matching.sort((a, b) -> a.priority.compareTo(b.priority)); // stable: registration order within a priority
        // Forge hands a listener's exception to the bus's exception handler before rethrowing it;
        // this stub has no handler, so the exception propagates straight out of post and the
        // remaining listeners are not called.
        for (Listener l : matching) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.unresolvedLambda) {
                try { l.call.accept(event); }
                catch (ClassCastException e) {
                    // a lambda listener for another event type: the cast at its entry failed
                    StackTraceElement[] trace = e.getStackTrace();
                    if (trace.length > 0 && !trace[0].getClassName().equals(EventBus.class.getName())) throw e;
                }
            } else {
                l.call.accept(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static boolean genericMatches(Listener l, Event event) {
        if (l.genericType == null || !(event instanceof IGenericEvent<?> generic)) return true;
        return l.genericType.equals(generic.getGenericType());
    }

    @Override public void clear() { listeners.clear(); }

    @Override public String toString() { return "EventBus[" + name + ", " + listeners.size() + " listeners]"; }
}
