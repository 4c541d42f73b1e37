// Stand-in for Forge's ForgeRegistry: the IForgeRegistry implementation behind ForgeRegistries.
package net.minecraftforge.registries;

import java.util.AbstractMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

final class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        V old = byId.put(id, value);
        if (old != null) {
            byValue.remove(old);
        }
        byValue.put(value, id);
    }

    @Override
    public synchronized V getValue(ResourceLocation id) {
        // A missing id gives null in this stub, whereas Forge's ForgeRegistry gives the default
        // value of a defaulted registry, such as air for blocks and items.
        return byId.get(id);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    public synchronized Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> entries = new LinkedHashSet<>();
        byId.forEach((id, v) -> entries.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.m_135785_(key, id), v)));
        return entries;
    }

    /** Drops every entry outside the "minecraft" namespace. */
    synchronized void clearModEntries() {
        byId.entrySet().removeIf(e -> {
            boolean mod = !"minecraft".equals(e.getKey().m_135827_());
            if (mod) {
                byValue.remove(e.getValue());
            }
            return mod;
        });
    }
}
