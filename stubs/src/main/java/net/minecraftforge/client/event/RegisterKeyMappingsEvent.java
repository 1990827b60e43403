// Stand-in for Forge's RegisterKeyMappingsEvent: posted on the mod bus; registered mappings join the options.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /**
     * A mapping already in the list is skipped here; Forge appends the key to the options array
     * without checking.
     */
    public void register(KeyMapping key) {
        if (!options.keyMappings.contains(key)) options.keyMappings.add(key);
    }
}
