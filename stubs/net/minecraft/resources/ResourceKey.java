// Stand-in for Minecraft 1.20.1's ResourceKey: an entry id tied to the id of its registry.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    /** Key of an entry in the registry named by {@code registryKey}; equal ids give the same key. */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends net.minecraft.core.Registry<T>> registryKey, ResourceLocation location) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(registryKey.location + "/" + location,
                k -> new ResourceKey<>(registryKey.location, location));
    }

    /** Key of a registry itself. */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> m_135788_(ResourceLocation location) {
        return (ResourceKey<net.minecraft.core.Registry<T>>) KEYS.computeIfAbsent("minecraft:root/" + location,
                k -> new ResourceKey<>(new ResourceLocation("minecraft", "root"), location));
    }

    /** The entry's id. */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
