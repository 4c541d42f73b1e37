// Stand-in for Apotheosis' mod class: the gem item, and what the mod sets up at each game load.
package dev.shadowsoffire.apotheosis;

import dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class Apotheosis {
    public static final Item GEM = new GemItem();
    private static final List<EquipmentSlot> ARMOR = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

    private Apotheosis() {
    }

    /**
     * Called by the stand-in loader at the start of every load: gem bonus types and gems start empty again; when
     * Apotheosis is loaded, the gem item is registered and socketed gems act on hits.
     */
    public static void load(boolean loaded) {
        GemBonus.CODEC.clear();
        GemRegistry.INSTANCE.clear();
        if (loaded) {
            ForgeRegistries.ITEMS.register(new ResourceLocation("apotheosis", "gem"), GEM);
            MinecraftForge.EVENT_BUS.addListener(Apotheosis::onLivingHurt);
        }
    }

    /** The armour gems of the hurt entity may change the damage (onHurt); a melee attacker's weapon gems act (doPostAttack). */
    private static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity hurt = event.getEntity();
        DamageSource source = event.getSource();
        float amount = event.getAmount();
        for (EquipmentSlot slot : ARMOR) {
            for (GemInstance gem : SocketHelper.getGems(hurt.m_6844_(slot)).streamValidGems().toList()) {
                amount = gem.bonus().orElseThrow().onHurt(gem.gemStack(), gem.rarity(), source, hurt, amount);
            }
        }
        event.setAmount(amount);
        if (source.m_7640_() instanceof LivingEntity user && source.m_7639_() == user) {
            SocketHelper.getGems(user.m_21205_()).streamValidGems()
                    .forEach(gem -> gem.bonus().orElseThrow().doPostAttack(gem.gemStack(), gem.rarity(), user, hurt));
        }
    }
}
