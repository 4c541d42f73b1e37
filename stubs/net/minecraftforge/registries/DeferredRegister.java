// Stand-in for Forge's DeferredRegister: queued entries created and registered when RegisterEvent fires on the mod bus.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        ForgeRegistries.get(key);
        return new DeferredRegister<>(key, modid);
    }

    /** Queues the entry modid:name; the supplier runs during registration. */
    public synchronized <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = new ResourceLocation(modid, name);
        // Entries added after RegisterEvent fired are queued but never registered here, whereas
        // Forge's DeferredRegister throws an IllegalStateException for them.
        if (entries.keySet().stream().anyMatch(o -> o.getId().equals(id))) {
            throw new IllegalArgumentException("Duplicate registration " + id);
        }
        RegistryObject<I> object = new RegistryObject<>(id, ForgeRegistries.get(registryKey));
        entries.put(object, supplier);
        return object;
    }

    /** Subscribes to the mod bus's RegisterEvent. */
    public void register(IEventBus bus) {
        // A second call subscribes again, whereas Forge's DeferredRegister refuses a second bus
        // with an IllegalStateException.
        bus.addListener(this::addEntries);
    }

    private synchronized void addEntries(RegisterEvent event) {
        if (event.getRegistryKey().equals(registryKey)) {
            entries.forEach((object, supplier) -> event.register(registryKey, object.getId(), supplier));
        }
    }
}
