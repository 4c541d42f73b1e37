// Stand-in for Minecraft 1.20.1's SoundEvents: the sounds the mod plays (named by field for the record only).
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    /**
     * These sounds are named after their fields, not by the sound ids the game uses; only
     * ZOMBIE_HURT carries a real game id.
     */
    public static final SoundEvent f_11937_ = new SoundEvent("sound_f_11937_");
    public static final SoundEvent f_11897_ = new SoundEvent("sound_f_11897_");
    public static final Holder<SoundEvent> f_12490_ = Holder.m_205709_(new SoundEvent("sound_f_12490_"));
    public static final SoundEvent f_11738_ = new SoundEvent("sound_f_11738_");
    public static final SoundEvent f_11928_ = new SoundEvent("sound_f_11928_");
    public static final SoundEvent f_11913_ = new SoundEvent("sound_f_11913_");
    public static final SoundEvent f_12346_ = new SoundEvent("sound_f_12346_");
    public static final SoundEvent f_11852_ = new SoundEvent("sound_f_11852_");
    public static final SoundEvent f_11850_ = new SoundEvent("sound_f_11850_");
    public static final SoundEvent f_11911_ = new SoundEvent("sound_f_11911_");
    public static final SoundEvent f_11970_ = new SoundEvent("sound_f_11970_");
    public static final SoundEvent f_11837_ = new SoundEvent("sound_f_11837_");
    public static final SoundEvent ZOMBIE_HURT = new SoundEvent("entity.zombie.hurt");
}
