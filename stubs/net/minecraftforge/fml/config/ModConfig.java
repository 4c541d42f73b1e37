// Stand-in for Forge's ModConfig: the kinds of config file a mod can register.
package net.minecraftforge.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
