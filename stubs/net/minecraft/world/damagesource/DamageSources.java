// Stand-in for Minecraft 1.20.1's DamageSources: factory of the damage sources the game and the mod use.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Tags are fixed here, with only onFire and inFire carrying the is_fire tag, whereas the game
     * reads damage type tags from data packs and gives these and other types further tags.
     */
    public static final DamageType GENERIC = new DamageType("generic", Set.of());
    public static final DamageType ON_FIRE = new DamageType("onFire", Set.of(DamageTypeTags.f_268745_));
    public static final DamageType IN_FIRE = new DamageType("inFire", Set.of(DamageTypeTags.f_268745_));
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    public static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    public static final DamageType FALL = new DamageType("fall", Set.of());

    public DamageSource source(DamageType type, Entity direct, Entity causing) {
        return new DamageSource(type, direct, causing);
    }

    public DamageSource m_269264_() {
        return source(GENERIC, null, null);
    }

    /** Burning damage (fire ticks). */
    public DamageSource m_269549_() {
        return source(ON_FIRE, null, null);
    }

    public DamageSource m_269387_() {
        return source(IN_FIRE, null, null);
    }

    public DamageSource m_268989_() {
        return source(FALL, null, null);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return source(MOB_ATTACK, mob, mob);
    }

    public DamageSource m_269075_(Player player) {
        return source(PLAYER_ATTACK, player, player);
    }
}
