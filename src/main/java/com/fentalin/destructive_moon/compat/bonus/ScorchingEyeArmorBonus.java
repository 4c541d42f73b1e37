/*
 * Defines an Apotheosis gem bonus for armor that reacts when the wearing player is hurt. It may
 * deal fixed damage back to the attacker and may set the attacker alight, then lets the original
 * damage through unchanged. Per-rarity float values are read by CODEC, decide which rarities are
 * supported and appear only in the tooltip.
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 灼热之眼宝石 - 防具加成
 * <p>
 * 1. 受到火焰伤害时对攻击者造成反伤
 * 2. 被攻击时30%概率点燃攻击者4秒
 * <p>
 * 物品上显示：主加成描述 + 火焰伤害减免（数值来自 loot rarity 表）
 */
public class ScorchingEyeArmorBonus extends GemBonus {

    public static final Codec<ScorchingEyeArmorBonus> CODEC = RecordCodecBuilder.create(inst ->
            inst.group(
                    gemClass(),
                    LootRarity.mapCodec(Codec.FLOAT).fieldOf("values").forGetter(b -> b.values)
            ).apply(inst, ScorchingEyeArmorBonus::new));

    private static final float IGNITE_CHANCE = 0.30f;
    private static final int IGNITE_DURATION_TICKS = 4 * 20;
    private static final float FIRE_REFLECT_DAMAGE = 2.0f;

    protected final Map<LootRarity, Float> values;

    public ScorchingEyeArmorBonus(GemClass gemClass, Map<LootRarity, Float> values) {
        super(new ResourceLocation("destructive_moon", "scorching_eye_armor"), gemClass);
        this.values = values;
    }

    @Override
    public float onHurt(ItemStack gem, LootRarity rarity, DamageSource source, LivingEntity user, float amount) {
        // All effects are skipped unless the f_46443_ flag is off and the hurt entity is a
        // ServerPlayer; the amount is returned unchanged on every path.
        if (user.m_9236_().f_46443_ || !(user instanceof ServerPlayer player)) return amount;

        // The attacker is the source's m_7639_() entity when it is living. Anything else,
        // including no entity at all, leaves it null and disables both effects below.
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity livingAttacker ? livingAttacker : null;

        // === 受到火焰伤害时对攻击者反伤 ===
        if (source.m_269533_(DamageTypeTags.f_268745_) && attacker != null) {
            attacker.m_6469_(attacker.m_269291_().m_269549_(), FIRE_REFLECT_DAMAGE);
        }

        // === 30%概率点燃攻击者 ===
        if (attacker != null && player.m_217043_().m_188501_() < IGNITE_CHANCE) {
            // The roll uses the player's random source, so a float below 0.30 succeeds about three
            // times in ten. 4 * 20 = 80 is passed as-is to m_7311_.
            attacker.m_7311_(IGNITE_DURATION_TICKS);
        }

        return amount;
    }

    @Override
    public Codec<? extends GemBonus> getCodec() {
        return CODEC;
    }

    @Override
    public Component getSocketBonusTooltip(ItemStack gem, LootRarity rarity) {
        Float value = this.values.get(rarity);
        MutableComponent tooltip = Component.m_237110_(
                "bonus.destructive_moon.scorching_eye_armor", fmt(IGNITE_CHANCE * 100f), fmt(FIRE_REFLECT_DAMAGE)
        ).m_130940_(ChatFormatting.GOLD);

        // The extra line is added only for a positive value. A rarity absent from the map gives
        // null, and the tooltip then keeps just the main text.
        if (value != null && value > 0) {
            tooltip.m_130946_(" ")
                    .m_7220_(Component.m_237110_("bonus.destructive_moon.scorching_eye_armor.fire_reduction", fmt(value * 100f))
                            .m_130940_(ChatFormatting.RED));
        }
        return tooltip;
    }

    @Override
    public boolean supports(LootRarity rarity) {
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
        // Whole numbers print without decimals, so 2.0 becomes 2 and a value of 0.5 times 100
        // becomes 50. Other values get one decimal in the default locale; IGNITE_CHANCE * 100f
        // lands just above 30 in float arithmetic, so it shows as 30.0.
        return v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
    }
}
