// Stand-in for Minecraft 1.20.1's Registry: type marker of registry keys (ResourceKey<Registry<T>>); entries live in the IForgeRegistry stand-in.
package net.minecraft.core;

public interface Registry<T> {
}
