// Stand-in for Minecraft 1.20.1's Holder: a value with its optional registry key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value, null);
    }

    /**
     * Minecraft's Holder has no such factory; keyed values there are Holder.Reference entries
     * owned by a registry.
     */
    static <T> Holder<T> of(ResourceKey<T> key, T value) {
        return new Direct<>(value, key);
    }

    record Direct<T>(T value, ResourceKey<T> key) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.ofNullable(key);
        }
    }
}
