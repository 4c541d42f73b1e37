// Stand-in for Minecraft 1.20.1's MobEffectInstance: an effect with duration and amplifier on an entity.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    /** Merges a re-added instance: a higher amplifier replaces, the same amplifier keeps the longer duration. */
    public boolean m_19558_(MobEffectInstance other) {
        // Unlike the game, a weaker instance is never kept hidden to resume later, and ambient,
        // visible and showIcon change only together with a new amplifier or duration.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            this.duration = other.duration;
            changed = true;
        }
        if (changed) {
            this.ambient = other.ambient;
            this.visible = other.visible;
            this.showIcon = other.showIcon;
        }
        return changed;
    }

    /** One tick on the entity; false when the effect has run out. */
    public boolean m_19552_(LivingEntity entity) {
        // An infinite duration of -1 counts as already run out here, whereas the game keeps such
        // effects ticking.
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) {
                effect.m_6742_(entity, amplifier);
            }
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
