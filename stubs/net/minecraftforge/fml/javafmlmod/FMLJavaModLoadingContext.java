// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod its own (MOD) event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.StandInLoader;

/**
 * One shared instance serves every caller, unlike Forge's per-mod context.
 */
public final class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    private FMLJavaModLoadingContext() {
    }

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getModEventBus() {
        IEventBus bus = StandInLoader.modBus();
        if (bus == null) {
            throw new IllegalStateException("No mod has been loaded");
        }
        return bus;
    }
}
