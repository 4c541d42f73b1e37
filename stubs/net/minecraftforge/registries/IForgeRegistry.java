// Stand-in for Forge's IForgeRegistry: an id -> value registry (insertion ordered).
package net.minecraftforge.registries;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    /** Puts the value under the id (an earlier value under that id is replaced). */
    void register(ResourceLocation id, V value);

    /** The value under the id, or null. */
    V getValue(ResourceLocation id);

    /** The id of the value, or null when it is not registered. */
    ResourceLocation getKey(V value);

    Set<Map.Entry<ResourceKey<V>, V>> getEntries();
}
