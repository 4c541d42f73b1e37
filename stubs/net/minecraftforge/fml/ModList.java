// Stand-in for Forge's ModList: the ids of the mods the loader loaded.
package net.minecraftforge.fml;

import net.minecraftforge.fml.loading.StandInLoader;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return StandInLoader.mods().contains(modId);
    }
}
