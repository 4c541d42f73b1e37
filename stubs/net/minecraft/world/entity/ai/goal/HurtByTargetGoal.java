// Stand-in for Minecraft 1.20.1's HurtByTargetGoal: target whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

public class HurtByTargetGoal extends TargetGoal {
    private int timestamp;

    public HurtByTargetGoal(Mob mob) {
        super(mob, true, false);
        m_7021_(java.util.EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = f_26135_.m_21188_();
        // Skips Minecraft's combat targeting checks, such as passing over creative-mode players.
        return attacker != null && f_26135_.m_21213_() != timestamp && attacker.m_6084_() && f_26135_.m_5448_() != attacker;
    }

    @Override
    public void m_8056_() {
        timestamp = f_26135_.m_21213_();
        f_26137_ = f_26135_.m_21188_();
        f_26135_.m_6710_(f_26137_);
        super.m_8056_();
    }
}
