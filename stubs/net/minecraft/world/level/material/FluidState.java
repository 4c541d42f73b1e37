// Stand-in for Minecraft 1.20.1's FluidState: the fluid in a block (empty or water).
package net.minecraft.world.level.material;

public record FluidState(String fluid) {
    public static final FluidState EMPTY = new FluidState("empty");
    public static final FluidState WATER = new FluidState("water");

    public boolean m_76178_() {
        return this == EMPTY;
    }
}
