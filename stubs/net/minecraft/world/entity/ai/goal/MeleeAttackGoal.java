// Stand-in for Minecraft 1.20.1's MeleeAttackGoal: chase the target and hit it through m_7327_ when in reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class MeleeAttackGoal extends Goal {
    protected final Mob f_25540_;
    private final double speed;
    private int repath;
    private int attackCooldown;

    public MeleeAttackGoal(Mob mob, double speed, boolean followWithoutSight) {
        this.f_25540_ = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private static boolean valid(LivingEntity target) {
        return target != null && target.m_6084_() && !(target instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    @Override
    public boolean m_8036_() {
        return valid(f_25540_.m_5448_());
    }

    @Override
    public void m_8056_() {
        f_25540_.m_21573_().m_5624_(f_25540_.m_5448_(), speed);
        f_25540_.m_21561_(true);
        repath = 0;
    }

    @Override
    public void m_8041_() {
        f_25540_.m_21561_(false);
        f_25540_.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null) {
            return;
        }
        f_25540_.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (--repath <= 0) {
            repath = 4 + f_25540_.m_217043_().m_188503_(7);
            f_25540_.m_21573_().m_5624_(target, speed);
        }
        attackCooldown = Math.max(attackCooldown - 1, 0);
        if (attackCooldown <= 0 && f_25540_.m_217066_(target) && f_25540_.m_21574_().m_148306_(target)) {
            attackCooldown = 20;
            f_25540_.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            f_25540_.m_7327_(target);
        }
    }
}
