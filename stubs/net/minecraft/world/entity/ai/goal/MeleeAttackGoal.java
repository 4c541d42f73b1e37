// Stand-in for Minecraft 1.20.1's MeleeAttackGoal: follow a path to the target and hit it through m_7327_ when in reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;

public class MeleeAttackGoal extends Goal {
    private static final long CAN_USE_INTERVAL = 20L;
    protected final Mob f_25540_;
    private final double speed;
    private final boolean followWithoutSight;
    private long lastCanUseCheck = -CAN_USE_INTERVAL;
    private Path path;
    private int repath;
    private int attackCooldown;

    public MeleeAttackGoal(Mob mob, double speed, boolean followWithoutSight) {
        this.f_25540_ = mob;
        this.speed = speed;
        this.followWithoutSight = followWithoutSight;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private static boolean valid(LivingEntity target) {
        return target != null && target.m_6084_() && !(target instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    /** At most once a second: a valid target and a path to it (or the target already in reach). */
    @Override
    public boolean m_8036_() {
        long now = f_25540_.m_9236_().m_46467_();
        if (now - lastCanUseCheck < CAN_USE_INTERVAL) {
            return false;
        }
        lastCanUseCheck = now;
        LivingEntity target = f_25540_.m_5448_();
        if (!valid(target)) {
            return false;
        }
        path = f_25540_.m_21573_().m_6570_(target, 0);
        return path != null || f_25540_.m_217066_(target);
    }

    /** Without following unseen targets, the goal lasts while the mob has a path to walk. */
    @Override
    public boolean m_8045_() {
        return valid(f_25540_.m_5448_()) && (followWithoutSight || !f_25540_.m_21573_().m_26571_());
    }

    @Override
    public void m_8056_() {
        f_25540_.m_21573_().m_26536_(path, speed);
        f_25540_.m_21561_(true);
        repath = 0;
        attackCooldown = 0;
    }

    @Override
    public void m_8041_() {
        // Keeps the target, while Minecraft's stop clears it when it is a creative or spectator
        // player.
        f_25540_.m_21561_(false);
        f_25540_.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null) {
            return;
        }
        f_25540_.m_21563_().m_24960_(target, 30.0F, 30.0F);
        repath = Math.max(repath - 1, 0);
        // Repaths every 4 to 10 ticks, without the extra delays Minecraft adds for far targets or
        // its checks on whether the target moved.
        if ((followWithoutSight || f_25540_.m_21574_().m_148306_(target)) && repath <= 0) {
            repath = 4 + f_25540_.m_217043_().m_188503_(7);
            if (!f_25540_.m_21573_().m_5624_(target, speed)) {
                repath += 15;
            }
        }
        attackCooldown = Math.max(attackCooldown - 1, 0);
        if (attackCooldown <= 0 && f_25540_.m_217066_(target) && f_25540_.m_21574_().m_148306_(target)) {
            attackCooldown = 20;
            f_25540_.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            f_25540_.m_7327_(target);
        }
    }
}
