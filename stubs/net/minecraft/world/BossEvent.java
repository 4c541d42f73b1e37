// Stand-in for Minecraft 1.20.1's BossEvent: a boss bar's name, colour and progress.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component f_18840_;
    protected float f_146638_ = 1.0F;
    protected BossBarColor f_18842_;
    // Set by ServerBossEvent's setters; nothing reads them.
    protected boolean f_18844_;
    protected boolean f_18845_;
    protected boolean f_18846_;

    public BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.f_18840_ = name;
        this.f_18842_ = color;
    }

    public enum BossBarColor {
        RED, PURPLE
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
