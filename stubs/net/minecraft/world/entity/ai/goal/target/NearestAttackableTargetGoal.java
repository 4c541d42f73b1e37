// Stand-in for Minecraft 1.20.1's NearestAttackableTargetGoal: target the nearest entity of a class in range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee, false);
        this.targetType = targetType;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (f_26135_.m_217043_().m_188503_(10) != 0) {
            return false;
        }
        double range = m_7623_();
        // Uses only the box, without Minecraft's spherical range test or its shorter range for
        // sneaking or invisible targets.
        f_26137_ = f_26135_.m_9236_().m_6443_(targetType, f_26135_.m_20191_().m_82377_(range, 4.0, range),
                        e -> e != f_26135_ && e.m_6084_() && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()))
                                && (!f_26136_ || f_26135_.m_21574_().m_148306_(e)))
                .stream().min(Comparator.comparingDouble(f_26135_::m_20280_)).orElse(null);
        return f_26137_ != null;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26137_);
        super.m_8056_();
    }
}
