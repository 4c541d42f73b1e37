// Stand-in for Minecraft 1.20.1's WorldBorder: a square border around the centre.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double SIZE = 5.9999968E7;

    public boolean m_61937_(BlockPos pos) {
        double half = SIZE / 2;
        return pos.m_123341_() + 1 > -half && pos.m_123341_() < half && pos.m_123343_() + 1 > -half && pos.m_123343_() < half;
    }
}
