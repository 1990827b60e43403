// Stand-in for Minecraft's ProfilerFiller: the profiler handed to reload listeners; records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {};

    default void push(String name) {}
    default void pop() {}
    default void startTick() {}
    default void endTick() {}
}
