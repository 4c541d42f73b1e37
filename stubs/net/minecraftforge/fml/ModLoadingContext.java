// Stand-in for Forge's ModLoadingContext: lets the mod being constructed register its config specs.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.StandInLoader;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** The loader loads the spec from config/<modid>-<type>.toml before common setup. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        StandInLoader.registerConfig(type, spec);
    }
}
