// Stand-in for Minecraft 1.20.1's MoveControl: walks the mob straight toward a wanted point, jumping up steps and ladders.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob f_24974_;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private double speedModifier;
    private boolean moving;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.moving = true;
    }

    public void tick() {
        if (!moving) {
            return;
        }
        moving = false;
        double dx = wantedX - f_24974_.m_20185_();
        double dz = wantedZ - f_24974_.m_20189_();
        double dy = wantedY - f_24974_.m_20186_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double speed = f_24974_.m_21133_(Attributes.f_22279_) * speedModifier;
        if (dist > 1.0E-4) {
            double step = Math.min(speed, dist);
            var v = f_24974_.m_20184_();
            f_24974_.m_20334_(dx / dist * step, v.f_82480_, dz / dist * step);
            f_24974_.m_146922_(LookControl.yaw(dx, dz));
        }
        // A wanted point higher than a step and close by needs a jump (on a ladder the jump climbs).
        if (dy > 0.6 && dist * dist < Math.max(1.0, f_24974_.m_20205_())) {
            f_24974_.m_21569_().m_24901_();
        }
    }
}
