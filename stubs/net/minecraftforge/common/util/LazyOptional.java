// Stand-in for Forge's LazyOptional: a capability value computed on first use, or no value at all.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * A supplier that returns null gives an empty result here, where Forge throws
 * IllegalStateException.
 */
public final class LazyOptional<T> {

    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    private synchronized T get() {
        if (value == null && supplier != null) {
            value = supplier.get();
        }
        return value;
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(get());
    }
}
