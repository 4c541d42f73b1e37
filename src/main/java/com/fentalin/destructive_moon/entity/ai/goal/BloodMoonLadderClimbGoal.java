package com.fentalin.destructive_moon.entity.ai.goal;

import com.fentalin.destructive_moon.compat.LunarEventHelper;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * BloodMoonLadderClimbGoal - Drives vertical motion while the mob is on a
 * climbable block and following a path, climbing up or down according to
 * the next path node.
 * Only active during Blood Moon.
 */
public class BloodMoonLadderClimbGoal extends Goal {
    /**
     * Vertical speeds set each tick. Falling is never faster than 0.15 per tick.
     */
    private static final double CLIMB_SPEED_UP = 0.15;
    private static final double CLIMB_SPEED_DOWN = -0.15;
    private static final double CLIMB_SPEED_HOLD = 0.1;
    private static final double HORIZONTAL_DAMPING = 0.2;

    private final Mob mob;
    /**
     * Re-read from the navigation every tick, so a path replaced mid-climb is followed.
     */
    private Path path;

    public BloodMoonLadderClimbGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!LunarEventHelper.isBloodMoon(mob.m_9236_())) return false;
        if (mob.m_21573_().m_26571_()) return false;
        this.path = mob.m_21573_().m_26570_();
        return this.path != null && mob.m_6147_();
    }

    @Override
    public boolean m_8045_() {
        if (!LunarEventHelper.isBloodMoon(mob.m_9236_())) return false;
        return !mob.m_21573_().m_26571_() && mob.m_6147_();
    }

    @Override
    public void m_8037_() {
        this.path = mob.m_21573_().m_26570_();
        if (this.path == null) return;

        // Determine climb direction from the path node the mob is heading toward
        int nextNodeIndex = path.m_77399_();
        // No motion is applied when there is no node after nextNodeIndex.
        if (nextNodeIndex + 1 >= path.m_77398_()) return;

        // Direction comes from the Y of the node at nextNodeIndex compared with the mob's own Y.
        double currentY = mob.m_20186_();
        Node nextNode = path.m_77375_(nextNodeIndex);

        double yMotion;
        if (nextNode.f_77272_ < currentY) {
            // Next node is lower - moving down
            yMotion = CLIMB_SPEED_DOWN;
        } else if (nextNode.f_77272_ > currentY) {
            // Next node is higher - moving up
            yMotion = CLIMB_SPEED_UP;
        } else {
            // Same level but climbing - slight upward to keep climbing
            yMotion = CLIMB_SPEED_HOLD;
        }

        Vec3 currentDelta = mob.m_20184_();
        // Horizontal speed is cut to 20% every tick. Example: 0.5 becomes 0.1, then 0.02.
        mob.m_20334_(
                currentDelta.f_82479_ * HORIZONTAL_DAMPING,
                yMotion,
                currentDelta.f_82481_ * HORIZONTAL_DAMPING
        );
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
