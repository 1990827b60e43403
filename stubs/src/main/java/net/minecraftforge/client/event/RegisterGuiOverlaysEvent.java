// Stand-in for Forge's RegisterGuiOverlaysEvent: places mod HUD layers among the vanilla ones (mod bus).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;

public class RegisterGuiOverlaysEvent extends Event {
    private final List<Map.Entry<ResourceLocation, IGuiOverlay>> layers;
    private final String namespace;

    /** Layers of code outside any mod get this namespace. The layers list starts with the vanilla layers in order; registrations insert into it. */
    public RegisterGuiOverlaysEvent(List<Map.Entry<ResourceLocation, IGuiOverlay>> layers, String namespace) {
        this.layers = layers;
        this.namespace = namespace;
        if (layers.isEmpty()) {
            for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values()) layers.add(Map.entry(vanilla.id(), vanilla.overlay()));
        }
    }

    /** Draws the overlay right after the layer {@code other}. */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        insert(indexOf(other) + 1, id, overlay);
    }

    private int indexOf(ResourceLocation other) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).getKey().equals(other)) return i;
        throw new IllegalArgumentException("No GUI overlay " + other);
    }

    private void insert(int index, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(callerModId(), id);
        for (Map.Entry<ResourceLocation, IGuiOverlay> layer : layers) {
            if (layer.getKey().equals(key)) throw new IllegalStateException("GUI overlay " + key + " is already registered");
        }
        layers.add(index, Map.entry(key, overlay));
    }

    /** The id of the mod whose code registers (its @Mod or @Mod.EventBusSubscriber), as Forge's active namespace. */
    private String callerModId() {
        // Only the nearest caller outside Minecraft and the JDK is looked at; Forge takes the
        // active mod's namespace however deep the call.
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass)
                .filter(type -> !type.getName().startsWith("net.minecraft") && !type.getName().startsWith("java.")
                        && !type.getName().startsWith("jdk.") && !type.getName().startsWith("sun."))
                .findFirst()
                .map(this::modIdOf)
                .orElse(namespace));
    }

    private String modIdOf(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getEnclosingClass()) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && !subscriber.modid().isEmpty()) return subscriber.modid();
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) return mod.value();
        }
        return namespace;
    }

    public List<ResourceLocation> ids() {
        List<ResourceLocation> ids = new ArrayList<>();
        for (Map.Entry<ResourceLocation, IGuiOverlay> layer : layers) ids.add(layer.getKey());
        return ids;
    }
}
