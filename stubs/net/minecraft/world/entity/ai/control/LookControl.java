// Stand-in for Minecraft 1.20.1's LookControl: turns the mob toward a point or entity.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private boolean looking;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Here maxYaw and maxPitch are ignored and the turn happens at once in tick; Minecraft turns
     * the head by at most those degrees per tick.
     */
    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
    }

    public void m_24946_(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.looking = true;
    }

    public void tick() {
        if (looking) {
            looking = false;
            double dx = wantedX - mob.m_20185_();
            double dz = wantedZ - mob.m_20189_();
            double dy = wantedY - mob.m_20188_();
            if (dx * dx + dz * dz > 1.0E-6) {
                mob.m_146922_(yaw(dx, dz));
            }
            mob.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        }
    }

    /** Yaw of a mob facing along (dx, dz). */
    static float yaw(double dx, double dz) {
        return (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }
}
