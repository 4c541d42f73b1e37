// Stand-in for Placebo's DynamicHolder: a reference by id to an entry of a reloadable registry, resolved on use.
package dev.shadowsoffire.placebo.reload;

import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;

public final class DynamicHolder<T> {
    private final ResourceLocation id;
    private final Function<ResourceLocation, T> registry;

    public DynamicHolder(ResourceLocation id, Function<ResourceLocation, T> registry) {
        this.id = id;
        this.registry = registry;
    }

    /** Whether the registry holds an entry of this id now. */
    public boolean isBound() {
        return registry.apply(id) != null;
    }

    public T get() {
        T value = registry.apply(id);
        if (value == null) {
            throw new IllegalStateException("Unbound holder " + id);
        }
        return value;
    }
}
