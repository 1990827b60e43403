// Stand-in for Forge's Event: only what Astral Skill Tree calls.
package net.minecraftforge.eventbus.api;

/** The base of all events. Cancelable events carry @Cancelable; canceling another event is an error. */
public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {}

    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null && c != Event.class; c = c.getSuperclass())
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        return false;
    }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getCanonicalName());
        canceled = cancel;
    }

    /**
     * Always DEFAULT here: unlike Forge, this stub has no setResult().
     */
    public Result getResult() { return result; }
}
