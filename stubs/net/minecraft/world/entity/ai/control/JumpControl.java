// Stand-in for Minecraft 1.20.1's JumpControl: a jump request carried out on the next tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24901_() {
        this.jump = true;
    }

    public void tick() {
        mob.m_6862_(jump);
        jump = false;
    }
}
