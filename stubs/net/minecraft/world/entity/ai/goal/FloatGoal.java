// Stand-in for Minecraft 1.20.1's FloatGoal: swim upward while in water.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/**
 * Jumps on every tick, while Minecraft's float goal jumps with a 0.8 chance each tick.
 */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return !mob.m_9236_().m_6425_(mob.m_20183_().m_7494_()).m_76178_() || !mob.m_9236_().m_6425_(mob.m_20183_()).m_76178_();
    }

    @Override
    public void m_8037_() {
        mob.m_21569_().m_24901_();
    }
}
