// Stand-in for Minecraft 1.20.1's ServerLevelAccessor: access to the server level and its difficulty.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;

public interface ServerLevelAccessor extends BlockGetter {
    ServerLevel m_6018_();

    Difficulty m_46791_();
}
