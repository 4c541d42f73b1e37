// Stand-in for Forge 47's EntityTeleportEvent: an entity is about to be teleported; cancel to stay.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityTeleportEvent extends EntityEvent {
    private final double targetX;
    private final double targetY;
    private final double targetZ;

    public EntityTeleportEvent(Entity entity, double x, double y, double z) {
        super(entity);
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    /** Teleport by the /tp command. */
    @Cancelable
    public static class TeleportCommand extends EntityTeleportEvent {
        public TeleportCommand(Entity entity, double x, double y, double z) {
            super(entity, x, y, z);
        }
    }
}
