// Stand-in for Minecraft 1.20.1's RandomStrollGoal: now and then walk to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class RandomStrollGoal extends Goal {
    private final Mob mob;
    private final double speed;

    public RandomStrollGoal(Mob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_5448_() == null && mob.m_217043_().m_188503_(120) == 0;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().m_26571_() && mob.m_5448_() == null;
    }

    @Override
    public void m_8056_() {
        // Uses a raw offset at the mob's height, while Minecraft searches for a reachable random
        // position.
        mob.m_21573_().m_26519_(mob.m_20185_() + mob.m_217043_().m_188503_(21) - 10, mob.m_20186_(),
                mob.m_20189_() + mob.m_217043_().m_188503_(21) - 10, speed);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }
}
