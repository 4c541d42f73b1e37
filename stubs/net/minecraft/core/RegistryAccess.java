// Stand-in for Minecraft 1.20.1's RegistryAccess: access to the registries (the server passes its one instance).
package net.minecraft.core;

public class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();
}
