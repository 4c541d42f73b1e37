// Stand-in for Forge's RegisterEvent: posted on the mod bus once per registry to fill it.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.getRegistryKey();
    }

    /** Registers the supplied value when the key is this event's registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<? extends T> supplier) {
        if (registry.getRegistryKey().equals(key)) {
            T value = supplier.get();
            if (value == null) {
                throw new NullPointerException("Supplier for " + id + " returned null");
            }
            ((IForgeRegistry<T>) registry).register(id, value);
        }
    }
}
