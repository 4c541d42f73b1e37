/*
 * Defines an Apotheosis gem bonus for weapons. After a player's attack lands on a living target,
 * it may set the target alight and register the player with ScorchingEyeBurnTracker, which then
 * heals the player from that target's matching damage. The per-rarity float map only selects
 * supported rarities and adds a tooltip line.
 */
package com.fentalin.destructive_moon.compat.bonus;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemClass;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 灼热之眼宝石 - 武器加成
 * <p>
 * 1. 击中30%概率点燃4秒，燃烧伤害吸血（由 ScorchingEyeBurnTracker 处理）
 * <p>
 * 物品上显示点燃概率与持续时间，以及按稀有度的附加数值。
 */
public class ScorchingEyeWeaponBonus extends GemBonus {

    public static final Codec<ScorchingEyeWeaponBonus> CODEC = RecordCodecBuilder.create(inst ->
            inst.group(
                    gemClass(),
                    LootRarity.mapCodec(Codec.FLOAT).fieldOf("values").forGetter(b -> b.values)
            ).apply(inst, ScorchingEyeWeaponBonus::new));

    private static final float IGNITE_CHANCE = 0.30f;
    private static final int IGNITE_DURATION_TICKS = 4 * 20;

    protected final Map<LootRarity, Float> values;

    public ScorchingEyeWeaponBonus(GemClass gemClass, Map<LootRarity, Float> values) {
        super(new ResourceLocation("destructive_moon", "scorching_eye_weapon"), gemClass);
        this.values = values;
    }

    @Override
    public void doPostAttack(ItemStack gem, LootRarity rarity, LivingEntity user, Entity target) {
        // No effect unless the f_46443_ flag is off, the user is a ServerPlayer and the target is
        // living.
        if (user.m_9236_().f_46443_ || !(user instanceof ServerPlayer player)) return;
        if (!(target instanceof LivingEntity livingTarget)) return;

        if (player.m_217043_().m_188501_() < IGNITE_CHANCE) {
            // IGNITE_DURATION_TICKS / 20 is integer division, so 80 / 20 = 4 is passed to
            // m_20254_. Tracking happens only on a successful roll, so a failed roll leaves any
            // earlier link for this target unchanged.
            livingTarget.m_20254_(IGNITE_DURATION_TICKS / 20);
            ScorchingEyeBurnTracker.track(player, livingTarget);
        }
    }

    @Override
    public Codec<? extends GemBonus> getCodec() {
        return CODEC;
    }

    @Override
    public Component getSocketBonusTooltip(ItemStack gem, LootRarity rarity) {
        Float value = this.values.get(rarity);
        // The duration is shown as 80 / 20f = 4.0, which fmt prints as 4.
        MutableComponent tooltip = Component.m_237110_(
                "bonus.destructive_moon.scorching_eye_weapon",
                fmt(IGNITE_CHANCE * 100f), fmt(IGNITE_DURATION_TICKS / 20f)
        ).m_130940_(ChatFormatting.GOLD);

        // The rarity value is printed as given, not scaled by 100 as in the armor bonus, so 3.0
        // prints as 3.
        if (value != null && value > 0) {
            tooltip.m_130946_(" ")
                    .m_7220_(Component.m_237110_("bonus.destructive_moon.scorching_eye_weapon.attack_damage", fmt(value))
                            .m_130940_(ChatFormatting.RED));
        }
        return tooltip;
    }

    @Override
    public boolean supports(LootRarity rarity) {
        // Only rarities keyed in the values map are supported; validate() accepts the map without
        // checks.
        return this.values.containsKey(rarity);
    }

    @Override
    public GemBonus validate() {
        return this;
    }

    @Override
    public int getNumberOfUUIDs() {
        return 0;
    }

    private static String fmt(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
    }
}
