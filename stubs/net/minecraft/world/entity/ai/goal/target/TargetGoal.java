// Stand-in for Minecraft 1.20.1's TargetGoal: base of goals that pick the mob's attack target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean f_26136_;
    protected LivingEntity f_26137_;

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.f_26135_ = mob;
        // mustReach is dropped, unlike Minecraft, where it requires the target to be reachable.
        this.f_26136_ = mustSee;
    }

    protected double m_7623_() {
        return f_26135_.m_21133_(Attributes.f_22277_);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_() != null ? f_26135_.m_5448_() : f_26137_;
        // Lacks Minecraft's team check and its timeout that drops a must-see target kept out of
        // sight.
        if (target == null || !target.m_6084_() || target instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            return false;
        }
        double range = m_7623_();
        if (f_26135_.m_20280_(target) > range * range) {
            return false;
        }
        f_26135_.m_6710_(target);
        return true;
    }

    @Override
    public void m_8056_() {
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
        f_26137_ = null;
    }
}
