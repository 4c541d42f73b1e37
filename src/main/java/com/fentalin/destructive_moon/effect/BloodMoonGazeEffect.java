package com.fentalin.destructive_moon.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * 血月注视效果实现
 * - 达到II级：每秒施加缓慢和虚弱效果。
 * - 具有该效果的生物无法回血。
 */
public class BloodMoonGazeEffect extends MobEffect {

    // 虚弱效果
    private static final int WEAKNESS_AMPLIFIER = 0;// 等级 I
    // 缓慢效果配置
    private static final int SLOWNESS_AMPLIFIER = 1; // 等级 II
    // 效果持续时间
    private static final int SECONDARY_EFFECT_DURATION = 25; // 25tick，每20 tick刷新

    /**
     * Damage taken at level II and above is multiplied by this, in GameEventHandler.onLivingDamage.
     */
    public static final float VULNERABILITY_MULTIPLIER = 2.0f;

    public BloodMoonGazeEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Amplifier 0 is level I, which adds nothing per tick here; from amplifier 1 (level II)
        // on, each gated tick reapplies the secondary effects.
        if (amplifier >= 1) {
            // 为II级施加虚弱和缓慢效果
            applySecondaryEffects(entity);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // True when the remaining duration is a multiple of 20, e.g. at 60, 40 and 20, so the
        // secondary effects are refreshed once a second; their 25-tick length outlasts each
        // 20-tick gap.
        return duration % 20 == 0; // 每秒触发一次
    }

    /**
     * 施加次级效果
     */
    private void applySecondaryEffects(LivingEntity target) {
        // 应用缓慢II
        target.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, // SLOWNESS
                SECONDARY_EFFECT_DURATION,
                SLOWNESS_AMPLIFIER,
                true, false, true
        ));

        // 应用虚弱I
        target.m_7292_(new MobEffectInstance(
                MobEffects.f_19613_, // WEAKNESS
                SECONDARY_EFFECT_DURATION,
                WEAKNESS_AMPLIFIER,
                true, false, true
        ));
    }

    /**
     * 检查目标是否达到II级效果
     */
    public static boolean hasLevel2Effect(LivingEntity target) {
        MobEffectInstance instance = target.m_21124_(ModMobEffects.BLOOD_MOON_GAZE.get());
        // A null instance means the entity lacks the effect entirely, so it can never count as
        // level II.
        return instance != null && instance.m_19564_() >= 1;
    }

    /**
     * 检查目标是否被血月注视影响
     */
    public static boolean isHealingPrevented(LivingEntity target) {
        MobEffectInstance instance = target.m_21124_(ModMobEffects.BLOOD_MOON_GAZE.get());
        // Any level counts here; only the presence of the effect is checked, not its amplifier.
        return instance != null;
    }
}
