// Stand-in for Forge's IGenericEvent: an event delivered by its type argument too.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

public interface IGenericEvent<T> {
    Type getGenericType();
}
