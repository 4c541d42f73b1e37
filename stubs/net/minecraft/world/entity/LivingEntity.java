// Stand-in for Minecraft 1.20.1's LivingEntity: health, attributes, effects, the hurt/heal/death pipeline with
// Forge's events, equipment, gravity and walking, line of sight.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean f_20890_;
    public int f_20919_;
    protected boolean f_20899_;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.m_22297_(type).values().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        this.health = m_21233_();
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createLivingAttributes() {
        return net.minecraft.world.entity.ai.attributes.AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    // ---- attributes ----

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        }
        return instance.m_22135_();
    }

    public int m_21230_() {
        return attributes.containsKey(Attributes.f_22284_) ? (int) Math.floor(m_21133_(Attributes.f_22284_)) : 0;
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float value) {
        this.health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    /**
     * Always false here, while Minecraft's version returns true for undead mobs.
     */
    public boolean m_21222_() {
        return false;
    }

    public boolean m_6162_() {
        return false;
    }

    @Nullable
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    // ---- effects ----

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /**
     * Unlike Minecraft, this does not first check whether the entity can be affected by the
     * effect, so any effect is applied.
     */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance current = activeEffects.get(instance.m_19544_());
        if (current == null) {
            activeEffects.put(instance.m_19544_(), new MobEffectInstance(instance));
            instance.m_19544_().m_6385_(this, instance.m_19564_());
            return true;
        }
        int oldAmplifier = current.m_19564_();
        if (current.m_19558_(instance)) {
            current.m_19544_().m_6386_(this, oldAmplifier);
            current.m_19544_().m_6385_(this, current.m_19564_());
            return true;
        }
        return false;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            effect.m_6386_(this, removed.m_19564_());
        }
        return removed != null;
    }

    protected void m_21217_() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.m_19552_(this) && activeEffects.get(instance.m_19544_()) == instance) {
                m_21195_(instance.m_19544_());
            }
        }
    }

    // ---- damage ----

    public boolean m_6673_(DamageSource source) {
        // Always false here; Minecraft's version makes a removed, invulnerable or fire-immune
        // entity ignore the matching damage.
        return false;
    }

    /**
     * Unlike Minecraft, there are no hurt-cooldown ticks, shield blocking, absorption or
     * resistance here, and armor reduces damage from every source, so repeated hits in one tick
     * each land in full.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) {
            return false;
        }
        float damage = hurt.getAmount();
        int armor = m_21230_();
        if (armor > 0) {
            double toughness = attributes.containsKey(Attributes.f_22285_) ? m_21133_(Attributes.f_22285_) : 0;
            float effective = (float) Math.min(20.0, Math.max(armor / 5.0, armor - damage / (2.0 + toughness / 4.0)));
            damage = damage * (1.0F - effective / 25.0F);
        }
        LivingDamageEvent damaged = new LivingDamageEvent(this, source, damage);
        if (MinecraftForge.EVENT_BUS.post(damaged) || damaged.getAmount() <= 0) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            this.lastHurtByMob = attacker;
            this.lastHurtByMobTimestamp = f_19797_;
        }
        m_21153_(health - damaged.getAmount());
        SoundEvent sound = m_7975_(source);
        if (sound != null) {
            m_5496_(sound, 1.0F, 1.0F);
        }
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        // Null here, so a hit plays no sound; Minecraft's default is the generic hurt sound.
        return null;
    }

    /**
     * Only the flag and the player's experience credit are handled here; Minecraft's version also
     * drops the entity's loot.
     */
    public void m_6667_(DamageSource source) {
        if (f_20890_ || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        this.f_20890_ = true;
        if (source.m_7639_() instanceof Player player && !m_9236_().f_46443_) {
            m_9236_().recordExperience(this, m_213860_(), player);
        }
    }

    /** Experience dropped when killed by a player. */
    public int m_213860_() {
        return 0;
    }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0) {
            return;
        }
        if (health > 0.0F) {
            m_21153_(health + event.getAmount());
        }
    }

    @Override
    protected void burn() {
        m_6469_(m_269291_().m_269549_(), 1.0F);
    }

    @Override
    protected void m_142535_(float fallDistance) {
        // Damage is ceil(distance − 3), so a 5.5-block fall deals 3; Minecraft also subtracts the
        // Jump Boost level plus one and scales by a damage multiplier.
        int damage = (int) Math.ceil(fallDistance - 3.0F);
        if (damage > 0) {
            m_6469_(m_269291_().m_268989_(), damage);
        }
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    private static EquipmentSlot slot(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(slot(hand));
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(slot(hand), stack);
    }

    /** Swinging the arm shows nothing here. */
    public void m_6674_(InteractionHand hand) {
    }

    // ---- sight and movement ----

    /** Line of sight from eye to eye, blocked by any block collision box. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        return m_9236_().clearLine(m_146892_(), other.m_146892_());
    }

    public void m_6135_() {
        Vec3 v = m_20184_();
        // Jump speed is fixed at 0.42 here; Minecraft scales it by the block's jump factor and
        // adds 0.1 per Jump Boost level.
        m_20334_(v.f_82479_, 0.42, v.f_82481_);
    }

    public void m_6862_(boolean jumping) {
        this.f_20899_ = jumping;
    }

    public boolean m_6147_() {
        return m_9236_().m_8055_(m_20183_()).isClimbable();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_213877_()) {
            return;
        }
        m_8107_();
        if (m_21224_()) {
            if (++f_20919_ >= 20) {
                m_142687_(RemovalReason.KILLED);
            }
        } else {
            m_21217_();
        }
    }

    /** AI step: jumping, gravity and walking. */
    public void m_8107_() {
        if (m_21224_()) {
            return;
        }
        m_6140_();
        boolean inWater = !m_9236_().m_6425_(m_20183_()).m_76178_();
        if (f_20899_ && m_20096_() && !inWater) {
            m_6135_();
        }
        Vec3 v = m_20184_();
        boolean climbing = m_6147_();
        if (climbing) {
            // On a ladder: slow sideways, no faster fall than 0.15, no fall damage.
            v = new Vec3(Math.max(-0.15, Math.min(0.15, v.f_82479_)), Math.max(v.f_82480_, -0.15),
                    Math.max(-0.15, Math.min(0.15, v.f_82481_)));
            m_20256_(v);
            this.f_19789_ = 0;
        }
        m_6478_(v);
        v = m_20184_();
        if (inWater) {
            // In water: jumping swims up; the water slows every motion and weakens gravity.
            m_20334_(v.f_82479_ * 0.8, (f_20899_ ? v.f_82480_ + 0.04 : v.f_82480_ - 0.02) * 0.8, v.f_82481_ * 0.8);
            return;
        }
        // Pushing against something or jumping while on a ladder climbs it.
        double vy = climbing && (f_20899_ || f_19862_) ? 0.2 : v.f_82480_;
        // Ground friction is fixed at 0.546, a normal block's 0.6 × 0.91; Minecraft reads the
        // slipperiness of the block below, so ice and slime are not modeled here.
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * friction, (vy - 0.08) * 0.98, v.f_82481_ * friction);
    }

    /** Server-side AI before movement. */
    protected void m_6140_() {
    }

    // ---- save ----

    @Override
    protected void m_7380_(CompoundTag tag) {
        // This tag layout differs from Minecraft's, which stores attributes, effects and held and
        // worn items as lists.
        super.m_7380_(tag);
        tag.m_128350_("Health", health);
        CompoundTag attrs = new CompoundTag();
        attributes.forEach((a, instance) -> {
            CompoundTag t = new CompoundTag();
            t.m_128347_("Base", instance.m_22115_());
            CompoundTag mods = new CompoundTag();
            for (AttributeModifier m : instance.m_22122_()) {
                if (instance.isPermanent(m.m_22209_())) {
                    CompoundTag mt = new CompoundTag();
                    mt.m_128359_("Name", m.m_22214_());
                    mt.m_128347_("Amount", m.m_22218_());
                    mt.m_128405_("Operation", m.m_22217_().ordinal());
                    mods.m_128365_(m.m_22209_().toString(), mt);
                }
            }
            t.m_128365_("Modifiers", mods);
            attrs.m_128365_(a.m_22087_(), t);
        });
        tag.m_128365_("Attributes", attrs);
        CompoundTag effects = new CompoundTag();
        activeEffects.forEach((e, instance) -> {
            CompoundTag t = new CompoundTag();
            t.m_128405_("Duration", instance.m_19557_());
            t.m_128405_("Amplifier", instance.m_19564_());
            t.m_128379_("Ambient", instance.m_19571_());
            t.m_128379_("Visible", instance.m_19572_());
            effects.m_128365_(String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(e)), t);
        });
        tag.m_128365_("ActiveEffects", effects);
        List<EquipmentSlot> slots = new ArrayList<>(equipment.keySet());
        CompoundTag gear = new CompoundTag();
        for (EquipmentSlot slot : slots) {
            if (!m_6844_(slot).m_41619_()) {
                gear.m_128365_(slot.name(), m_6844_(slot).m_41739_(new CompoundTag()));
            }
        }
        tag.m_128365_("Equipment", gear);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        CompoundTag attrs = tag.m_128469_("Attributes");
        attributes.forEach((a, instance) -> {
            if (!attrs.m_128441_(a.m_22087_())) {
                return;
            }
            CompoundTag t = attrs.m_128469_(a.m_22087_());
            instance.m_22100_(t.m_128459_("Base"));
            CompoundTag mods = t.m_128469_("Modifiers");
            for (String id : mods.m_128431_()) {
                CompoundTag mt = mods.m_128469_(id);
                java.util.UUID uuid = java.util.UUID.fromString(id);
                instance.m_22120_(uuid);
                instance.m_22118_(new AttributeModifier(uuid, mt.m_128461_("Name"), mt.m_128459_("Amount"),
                        AttributeModifier.Operation.values()[mt.m_128451_("Operation")]));
            }
        });
        CompoundTag effects = tag.m_128469_("ActiveEffects");
        for (String id : effects.m_128431_()) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new net.minecraft.resources.ResourceLocation(id));
            CompoundTag t = effects.m_128469_(id);
            if (effect != null) {
                m_7292_(new MobEffectInstance(effect, t.m_128451_("Duration"), t.m_128451_("Amplifier"),
                        t.m_128471_("Ambient"), t.m_128471_("Visible")));
            }
        }
        CompoundTag gear = tag.m_128469_("Equipment");
        for (String slot : gear.m_128431_()) {
            m_8061_(EquipmentSlot.valueOf(slot), ItemStack.m_41712_(gear.m_128469_(slot)));
        }
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
    }
}
