// Stand-in for Apotheosis' GemBonus: a bonus a socketed gem gives, decoded through the CODEC map by its type.
package dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemClass;
import dev.shadowsoffire.placebo.codec.CodecMap;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public abstract class GemBonus {
    public static final CodecMap<GemBonus> CODEC = new CodecMap<>("Gem Bonus");
    protected final ResourceLocation id;
    protected final GemClass gemClass;

    public GemBonus(ResourceLocation id, GemClass gemClass) {
        this.id = id;
        this.gemClass = gemClass;
    }

    public static <T extends GemBonus> RecordCodecBuilder<T, GemClass> gemClass() {
        return GemClass.CODEC.fieldOf("gem_class").forGetter(b -> b.gemClass);
    }

    public GemClass getGemClass() {
        return gemClass;
    }

    public abstract Codec<? extends GemBonus> getCodec();

    public abstract Component getSocketBonusTooltip(ItemStack gem, LootRarity rarity);

    public abstract boolean supports(LootRarity rarity);

    public abstract int getNumberOfUUIDs();

    public GemBonus validate() {
        return this;
    }

    /** After the gem's holder hits a target. */
    public void doPostAttack(ItemStack gem, LootRarity rarity, LivingEntity user, Entity target) {
    }

    /** The gem's wearer is hurt; returns the damage to take. */
    public float onHurt(ItemStack gem, LootRarity rarity, DamageSource source, LivingEntity user, float amount) {
        return amount;
    }
}
