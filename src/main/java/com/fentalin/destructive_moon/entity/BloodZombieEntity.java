/*
 * Defines a zombie variant that spawns naturally only during a blood moon, with strength in two
 * layers: difficulty-scaled base attributes set once at spawn, and three multiplicative modifiers
 * added or removed as the moon changes. On the server, each tick refreshes moon-dependent state
 * every 100 ticks, runs anti-stall logic while a blood moon lasts, and keeps an optional forced
 * player target, held as a UUID plus a tick countdown. Whether the health modifier is present
 * serves as the buff flag, read by the periodic check and by the experience reward. Damage and
 * melee handling add fire rules, super-blood-moon damage transfer to nearby ordinary zombies, and
 * lifesteal. Outside callers can force aggro or teleport the zombie beside a player.
 */
package com.fentalin.destructive_moon.entity;

import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.DestructiveMoon;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.entity.ai.goal.BloodMoonBreakBlockGoal;
import com.fentalin.destructive_moon.entity.ai.goal.BloodMoonBuildGoal;
import com.fentalin.destructive_moon.entity.ai.goal.BloodMoonLadderClimbGoal;
import com.fentalin.destructive_moon.entity.ai.target.PersistentPlayerTargetGoal;
import com.fentalin.destructive_moon.util.AIUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 血月僵尸实体。
 *
 * 仅在血月期间可自然生成，持续追击玩家。
 * 特性拆分：
 * 1) 基础强度（原版更强 + 难度曲线）——始终生效，哪怕非血月也保持原版更强；
 * 2) 血月再强化（生命/攻击/速度）——仅血月期间生效；其余属性始终保持开局基线。
 * 3) 经验值 20（血月强化时 40）。
 */
public class BloodZombieEntity extends Zombie {
    /**
     * Fixed modifier UUIDs let the buffs be looked up, kept from stacking and removed later; the
     * health one also acts as the buff flag.
     */
    private static final UUID BLOOD_MOON_HEALTH_ID = UUID.fromString("7f9df2a3-1b64-4c85-9d20-1a2b3c4d5e01");
    private static final UUID BLOOD_MOON_DAMAGE_ID = UUID.fromString("7f9df2a3-1b64-4c85-9d20-1a2b3c4d5e02");
    private static final UUID BLOOD_MOON_SPEED_ID = UUID.fromString("7f9df2a3-1b64-4c85-9d20-1a2b3c4d5e03");

    /**
     * Used with MULTIPLY_TOTAL, so each bonus multiplies the final value by one plus the amount:
     * health x1.5, damage x1.3, speed x1.2.
     */
    private static final double BLOOD_MOON_HEALTH_BONUS = 0.5;
    private static final double BLOOD_MOON_DAMAGE_BONUS = 0.3;
    private static final double BLOOD_MOON_SPEED_BONUS = 0.2;

    /**
     * Base values before difficulty scaling; applyDifficultyAttributes multiplies health and
     * damage by the multipliers below and adds the armor bonus.
     */
    private static final double BASE_HEALTH = 20.0;
    private static final double BASE_DAMAGE = 3.0;
    private static final double BASE_ARMOR = 2.0;
    private static final double BASE_SPEED_NORMAL = 0.23;
    private static final double BASE_SPEED_HARD = 0.28;

    private static final double HARD_HEALTH_MULTIPLIER = 2.5;
    private static final double HARD_DAMAGE_MULTIPLIER = 2.0;
    private static final double HARD_ARMOR_BONUS = 4.0;
    private static final double HARD_KNOCKBACK_RESISTANCE = 0.3;
    private static final double NORMAL_HEALTH_MULTIPLIER = 1.5;
    private static final double NORMAL_DAMAGE_MULTIPLIER = 1.2;
    private static final double NORMAL_ARMOR_BONUS = 2.0;

    /**
     * The glow lasts 120 ticks but is renewed every 100, so it overlaps by 20 ticks and never
     * lapses while the buff holds.
     */
    private static final int BLOOD_MOON_CHECK_INTERVAL = 100;
    private static final int MOB_PUSH_INTERVAL = 20;
    private static final int IDLE_CHECK_INTERVAL = 20;
    private static final int GLOWING_EFFECT_DURATION = 120;
    private static final int FORCE_ACTION_COOLDOWN = 20;
    private static final double MOB_PUSH_RADIUS = 2.0;
    private static final double MOB_PUSH_STRENGTH = 0.3;
    /**
     * Squared distance, so a stall means moving less than 0.1 blocks between two checks.
     */
    private static final double IDLE_MOVE_THRESHOLD_SQ = 0.01D;
    private static final int IDLE_TRIGGER_COUNT = 2;

    private static final double FIRE_DAMAGE_MULTIPLIER = 5.0;
    private static final double DAMAGE_TRANSFER_RANGE = 5.0;
    private static final int PARTICLE_COUNT = 15;
    private static final float PARTICLE_SIZE = 1.0f;

    private static final float LIFESTEAL_RATIO = 1.0f;

    private static final int BASE_XP_REWARD = 20;
    private static final int BLOOD_MOON_XP_REWARD = 40;
    private static final int FORCED_TARGET_DURATION_TICKS = 600;
    private static final double FORCED_TELEPORT_MIN_RADIUS = 1.5;
    private static final double FORCED_TELEPORT_MAX_RADIUS = 3.5;
    private static final int FORCED_TELEPORT_ATTEMPTS = 16;
    private static final int FORCED_TELEPORT_VERTICAL_RADIUS = 4;

    /**
     * Anti-stall state: the timer spaces position samples, the last-check coordinates hold the
     * previous sample, and the counter tracks consecutive stalled samples.
     */
    private int idleCheckTimer = 0;
    private double lastCheckX;
    private double lastCheckY;
    private double lastCheckZ;
    private int idleCounter = 0;
    private int forceActionCooldown = 0;
    /**
     * Forced aggro is stored as a UUID rather than a player reference and is resolved again each
     * tick through getForcedTargetPlayer.
     */
    @Nullable
    private UUID forcedTargetUuid;
    /**
     * Remaining ticks of forced aggro; zero or below means no forced target.
     */
    private int forcedTargetTicks = 0;

    public BloodZombieEntity(EntityType<? extends Zombie> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // 注册持续追击玩家的目标选择器
        this.f_21346_.m_25352_(1, new PersistentPlayerTargetGoal(this));
        // 注册血月破坏方块与搭建AI
        this.f_21345_.m_25352_(1, new BloodMoonBreakBlockGoal(this));
        // Break and build goals share priority 1 with each other; the ladder goal is registered at
        // priority 2.
        this.f_21345_.m_25352_(1, new BloodMoonBuildGoal(this));
        // 注册增强版爬梯AI
        this.f_21345_.m_25352_(2, new BloodMoonLadderClimbGoal(this));
    }

    /**
     * Spawns from eggs, commands, spawners and similar sources skip the moon check; natural spawns
     * must pass the blood-moon test first, then the same Zombie rule.
     */
    public static boolean checkBloodZombieSpawnRules(
            EntityType<BloodZombieEntity> entityType,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        if (isNonNaturalSpawn(spawnType)) {
            return Zombie.m_219013_(entityType, level, spawnType, pos, random);
        }

        if (!LunarEventHelper.isBloodMoon(level.m_6018_())) {
            return false;
        }

        return Zombie.m_219013_(entityType, level, spawnType, pos, random);
    }

    private static boolean isNonNaturalSpawn(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.SPAWN_EGG ||
               spawnType == MobSpawnType.COMMAND ||
               spawnType == MobSpawnType.SPAWNER ||
               spawnType == MobSpawnType.MOB_SUMMONED ||
               spawnType == MobSpawnType.BUCKET ||
               spawnType == MobSpawnType.CONVERSION;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData,
            @Nullable CompoundTag dataTag
    ) {
        // The super call runs first so the attribute values set below are not left to it. Order
        // matters: the difficulty step sets health to the unbuffed maximum, and
        // applyBloodMoonBuffs then raises it to the buffed maximum.
        spawnGroupData = super.m_6518_(level, difficulty, spawnType, spawnGroupData, dataTag);

        applyDifficultyAttributes(level.m_46791_());

        if (LunarEventHelper.isBloodMoon(level.m_6018_())) {
            applyBloodMoonBuffs();
        }

        return spawnGroupData;
    }

    /**
     * Worked example on HARD with a health draw of 4 and a damage draw of 1: health 20*2.5+4=54,
     * damage 3*2+1=7, armor 2+4=6, speed 0.28, plus 0.3 knockback resistance. NORMAL scales to 30
     * plus the draw, 3.6 plus the draw, armor 4 and speed 0.23. Any other difficulty keeps the
     * bare base values.
     */
    private void applyDifficultyAttributes(Difficulty difficulty) {
        double healthMultiplier = 1.0;
        double damageMultiplier = 1.0;
        double armorBonus = 0.0;
        double speed = BASE_SPEED_NORMAL;
        boolean applyKnockbackResistance = false;

        switch (difficulty) {
            case HARD:
                healthMultiplier = HARD_HEALTH_MULTIPLIER;
                damageMultiplier = HARD_DAMAGE_MULTIPLIER;
                armorBonus = HARD_ARMOR_BONUS;
                speed = BASE_SPEED_HARD;
                applyKnockbackResistance = true;
                break;
            case NORMAL:
                healthMultiplier = NORMAL_HEALTH_MULTIPLIER;
                damageMultiplier = NORMAL_DAMAGE_MULTIPLIER;
                armorBonus = NORMAL_ARMOR_BONUS;
                break;
            default:
                break;
        }

        RandomSource random = this.m_217043_();
        double randomHealth = random.m_188503_(11);
        double randomDamage = random.m_188503_(3);

        double finalMaxHealth = (BASE_HEALTH * healthMultiplier) + randomHealth;
        double finalDamage = (BASE_DAMAGE * damageMultiplier) + randomDamage;
        double finalArmor = BASE_ARMOR + armorBonus;

        // Writes base values only, so blood-moon modifiers added later multiply on top of them.
        setAttributeSafe(Attributes.f_22276_, finalMaxHealth);
        // Sets health to the new maximum, since changing the maximum alone would leave the
        // previous value in place.
        this.m_21153_((float) finalMaxHealth);
        setAttributeSafe(Attributes.f_22281_, finalDamage);
        setAttributeSafe(Attributes.f_22284_, finalArmor);
        setAttributeSafe(Attributes.f_22279_, speed);
        if (applyKnockbackResistance) {
            setAttributeSafe(Attributes.f_22278_, HARD_KNOCKBACK_RESISTANCE);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Everything below is server-side only.
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (this.f_19797_ % BLOOD_MOON_CHECK_INTERVAL == 0) {
            updateBloodMoonEffects();
        }

        // Runs every tick, not on the 100-tick interval. Outside a blood moon any forced target is
        // cleared each tick, so forced aggro only lasts while the moon holds.
        if (LunarEventHelper.isBloodMoon(this.m_9236_())) {
            handleBloodMoonBehavior();
        } else {
            clearForcedTarget();
        }

        this.tickForcedTarget();
    }

    private void handleBloodMoonBehavior() {
        // Pushing nearby mobs aside only happens while there is a target and only once every 20
        // ticks.
        if (this.m_5448_() != null && this.f_19797_ % MOB_PUSH_INTERVAL == 0) {
            AIUtils.pushAwayNearbyMobs(this, MOB_PUSH_RADIUS, MOB_PUSH_STRENGTH);
        }
        
        checkAndPreventIdle();
    }

    /**
     * Runs every tick, so one sample is taken every 20 calls. Two stalled samples in a row, about
     * 40 ticks without moving 0.1 blocks while unable to hit the target, trigger tryForceAction. A
     * 20-tick cooldown follows, during which the timer does not advance. A null target resets only
     * the counter.
     */
    private void checkAndPreventIdle() {
        LivingEntity target = this.m_5448_();
        if (target == null) {
            this.idleCounter = 0;
            return;
        }

        if (forceActionCooldown > 0) {
            forceActionCooldown--;
            return;
        }

        // 每隔一段时间检查一次是否停在原地
        idleCheckTimer++;
        if (idleCheckTimer < IDLE_CHECK_INTERVAL) return;
        idleCheckTimer = 0;

        double dx = this.m_20185_() - lastCheckX;
        double dy = this.m_20186_() - lastCheckY;
        double dz = this.m_20189_() - lastCheckZ;
        double movedDistanceSq = dx * dx + dy * dy + dz * dz;

        lastCheckX = this.m_20185_();
        lastCheckY = this.m_20186_();
        lastCheckZ = this.m_20189_();

        // Standing still in attack reach is not a stall; any movement or reach resets the counter,
        // so the samples must be consecutive.
        boolean canAttack = AIUtils.canDirectlyAttackTarget(this, target);
        if (movedDistanceSq < IDLE_MOVE_THRESHOLD_SQ && !canAttack) {
            idleCounter++;
            if (idleCounter >= IDLE_TRIGGER_COUNT) {
                tryForceAction(target);
                idleCounter = 0;
                forceActionCooldown = FORCE_ACTION_COOLDOWN;
            }
        } else {
            idleCounter = 0;
        }
    }

    /**
     * Nudges a stalled zombie: it jumps if the target is more than 0.3 blocks higher and the
     * m_20096_ check passes, then requests a path to the target at speed 1.2. Within 3 blocks
     * horizontally it also requests a path to a jittered point next to the target, so it does not
     * keep aiming at the exact spot it is stuck on.
     */
    private void tryForceAction(LivingEntity target) {
        double heightDiff = target.m_20186_() - this.m_20186_();
        double horizontalDist = AIUtils.getHorizontalDistance(this, target);

        if (heightDiff > 0.3 && this.m_20096_()) {
            this.m_6135_(); // 跳跃
        }
        // 始终设置寻路目标，避免卡在原地
        this.m_21573_().m_5624_(target, 1.2);

        if (horizontalDist < 3.0) {
            // A draw of 0.75 gives (0.75-0.5)*2=+0.5 blocks; draws from 0 to 1 span -1 to +1.
            double offsetX = (f_19796_.m_188500_() - 0.5) * 2.0;  // ±1格
            double offsetZ = (f_19796_.m_188500_() - 0.5) * 2.0;  // ±1格
            
            this.m_21573_().m_26519_(
                target.m_20185_() + offsetX,
                target.m_20186_(),
                target.m_20189_() + offsetZ,
                1.0
            );
        }
    }

    /**
     * Called every 100 ticks. It compares the current moon with the buff state read from the
     * health modifier, so a zombie loaded from a save is corrected on its next check.
     */
    private void updateBloodMoonEffects() {
        boolean isBloodMoon = LunarEventHelper.isBloodMoon(this.m_9236_());

        // The check compares the moon with the buffs the zombie carries, which are saved with it.
        // While the two agree, only the glow is renewed.
        if (isBloodMoon == isBloodMoonBuffed()) {
            if (isBloodMoon) {
                refreshGlowingEffect();
            }
            // 血月结束时不需要额外操作，buff状态已正确
            return;
        }

        if (isBloodMoon) {
            applyBloodMoonBuffs();
        } else {
            removeBloodMoonBuffs();
        }
    }

    private void applyBloodMoonBuffs() {
        // addModifierIfAbsent makes this safe to call twice, once at spawn and again from the
        // periodic check, without stacking.
        addModifierIfAbsent(Attributes.f_22276_, BLOOD_MOON_HEALTH_ID, "blood_moon_health", BLOOD_MOON_HEALTH_BONUS);
        addModifierIfAbsent(Attributes.f_22281_, BLOOD_MOON_DAMAGE_ID, "blood_moon_damage", BLOOD_MOON_DAMAGE_BONUS);
        addModifierIfAbsent(Attributes.f_22279_, BLOOD_MOON_SPEED_ID, "blood_moon_speed", BLOOD_MOON_SPEED_BONUS);

        refreshGlowingEffect();

        // Tops health up to the raised maximum, so a newly buffed zombie starts full, e.g. from 54
        // to 81 with the x1.5 health modifier.
        float maxHealth = this.m_21233_();
        if (this.m_21223_() < maxHealth) {
            this.m_21153_(maxHealth);
        }

        DestructiveMoon.LOGGER.debug("血月僵尸 {} 获得血月强化", this.m_19879_());
    }

    private void removeBloodMoonBuffs() {
        removeModifierIfPresent(Attributes.f_22276_, BLOOD_MOON_HEALTH_ID);
        removeModifierIfPresent(Attributes.f_22281_, BLOOD_MOON_DAMAGE_ID);
        removeModifierIfPresent(Attributes.f_22279_, BLOOD_MOON_SPEED_ID);

        // Removes the same effect that refreshGlowingEffect applies.
        this.m_21195_(MobEffects.f_19619_);

        // Once the health modifier is gone the maximum drops, so health above it is clamped down,
        // e.g. 81 back to 54.
        float maxHealth = this.m_21233_();
        if (this.m_21223_() > maxHealth) {
            this.m_21153_(maxHealth);
        }

        DestructiveMoon.LOGGER.debug("血月僵尸 {} 血月强化结束", this.m_19879_());
    }

    private void refreshGlowingEffect() {
        this.m_7292_(new MobEffectInstance(
            MobEffects.f_19619_,
            GLOWING_EFFECT_DURATION,
            0,
            false,
            false
        ));
    }

    /**
     * Routes damage straight to the parent handler with the source from m_269291_().m_269264_().
     * This skips the fire rules and super-blood-moon transfer in m_6469_ below. Zero or negative
     * amounts are rejected with false.
     */
    public boolean hurtFromSanguineDrain(float amount) {
        if (amount <= 0.0f) return false;
        return super.m_6469_(this.m_269291_().m_269264_(), amount);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources carrying this tag do nothing during a blood moon; at other times they are
        // multiplied, e.g. 4 becomes 20.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            if (LunarEventHelper.isBloodMoon(this.m_9236_())) {
                return false;
            }
            amount *= FIRE_DAMAGE_MULTIPLIER;
        }

        // The transferred amount already includes any fire multiplier. When a recipient is found,
        // this zombie takes nothing and returns false; otherwise the damage falls through to the
        // parent handler.
        if (LunarEventHelper.isSuperBloodMoon(this.m_9236_()) && Config.SUPER_BLOOD_MOON_DAMAGE_TRANSFER.get()) {
            Zombie transferTarget = findNearestNormalZombie();
            if (transferTarget != null) {
                transferTarget.m_6469_(source, amount);
                spawnDamageTransferParticles(transferTarget);
                DestructiveMoon.LOGGER.debug("血月僵尸 {} 将 {} 点伤害转嫁给 {}",
                    this.m_19879_(), amount, transferTarget.m_7755_().getString());
                return false;
            }
        }

        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Health is sampled before the parent attack so the damage actually dealt can be measured
        // as a difference. A non-living target leaves it at 0 and gets no lifesteal.
        float healthBefore = 0;
        if (target instanceof LivingEntity livingTarget) {
            healthBefore = livingTarget.m_21223_();
        }

        boolean success = super.m_7327_(target);

        if (success && LunarEventHelper.isSuperBloodMoon(this.m_9236_())
                && Config.SUPER_BLOOD_MOON_LIFESTEAL.get()) {
            if (target instanceof LivingEntity livingTarget) {
                float actualDamage = healthBefore - livingTarget.m_21223_();
                
                // 处理秒杀的情况：目标死亡时至少按攻击前的生命值计算
                if (!livingTarget.m_6084_()) {
                    // If the target dies, damage counts as at least its prior health; e.g. 6
                    // health struck for more than that heals this zombie by 6 at ratio 1.0.
                    actualDamage = Math.max(actualDamage, healthBefore);
                }

                if (actualDamage > 0) {
                    float healAmount = actualDamage * LIFESTEAL_RATIO;
                    this.m_5634_(healAmount);
                    DestructiveMoon.LOGGER.debug("血月僵尸 {} 吸血：造成 {} 伤害，回复 {} 生命值",
                        this.m_19879_(), actualDamage, healAmount);
                }
            }
        }

        return success;
    }

    @Override
    protected boolean m_5884_() {
        // Returns false while a blood moon is active and true otherwise.
        return !LunarEventHelper.isBloodMoon(this.m_9236_());
    }

    /**
     * Searches a box grown 5 blocks on every side. It keeps only living zombies that are not
     * BloodZombieEntity or a subclass, which also excludes this one, then returns the one with the
     * smallest m_20280_ value measured to this zombie.
     */
    @Nullable
    private Zombie findNearestNormalZombie() {
        AABB searchBox = this.m_20191_().m_82400_(DAMAGE_TRANSFER_RANGE);
        
        List<Zombie> zombies = this.m_9236_().m_6443_(
            Zombie.class,
            searchBox,
            zombie -> !(zombie instanceof BloodZombieEntity) && zombie.m_6084_()
        );

        if (zombies.isEmpty()) return null;

        return zombies.stream()
            .min(Comparator.comparingDouble(zombie -> zombie.m_20280_(this)))
            .orElse(null);
    }

    /**
     * Draws a trail between the two entities' mid-heights. The loop runs i from 0 through 15
     * inclusive, giving 16 points at progress 0, 1/15 … 1, so both ends are marked.
     */
    private void spawnDamageTransferParticles(Zombie target) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        Vec3 start = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
        Vec3 end = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);

        DustParticleOptions redDust = new DustParticleOptions(new Vector3f(0.9f, 0.1f, 0.1f), PARTICLE_SIZE);

        for (int i = 0; i <= PARTICLE_COUNT; i++) {
            double progress = (double) i / PARTICLE_COUNT;
            double x = start.f_82479_ + (end.f_82479_ - start.f_82479_) * progress;
            double y = start.f_82480_ + (end.f_82480_ - start.f_82480_) * progress;
            double z = start.f_82481_ + (end.f_82481_ - start.f_82481_) * progress;

            serverLevel.m_8767_(redDust, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * The health modifier alone stands for the buff state; updateBloodMoonEffects and m_213860_
     * both rely on this.
     */
    public boolean isBloodMoonBuffed() {
        AttributeInstance instance = this.m_21051_(Attributes.f_22276_);
        return instance != null && instance.m_22111_(BLOOD_MOON_HEALTH_ID) != null;
    }

    public boolean forceAggroOn(ServerPlayer player) {
        return forceAggroOn(player, FORCED_TARGET_DURATION_TICKS);
    }

    /**
     * Keeps the longer of the remaining and requested durations, so with 800 ticks left a 600-tick
     * call leaves 800, while with 400 left it sets 600. An invalid player changes nothing and
     * returns false.
     */
    public boolean forceAggroOn(ServerPlayer player, int durationTicks) {
        if (!isValidForcedTarget(player)) {
            return false;
        }

        this.forcedTargetUuid = player.m_20148_();
        this.forcedTargetTicks = Math.max(this.forcedTargetTicks, durationTicks);
        super.m_6710_(player);
        this.m_21573_().m_5624_(player, 1.15);
        return true;
    }

    public boolean isForcedTarget(@Nullable ServerPlayer player) {
        return player != null && this.forcedTargetUuid != null && this.forcedTargetUuid.equals(player.m_20148_());
    }

    public boolean teleportNearPlayer(ServerPlayer player) {
        return teleportNearPosition(player, player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    /**
     * Tries up to 16 random points on a ring 1.5 to 3.5 blocks around the anchor. For each it
     * searches heights near the anchor's block Y, and it stops at the first point where
     * teleporting succeeds. Example: angle draw 0.25 gives pi/2 and radius draw 0.5 gives 2.5, so
     * the point is the anchor moved +2.5 on z. Returns false off-server, for an invalid player, or
     * when all attempts fail.
     */
    public boolean teleportNearPosition(ServerPlayer player, double anchorX, double anchorY, double anchorZ) {
        if (!(this.m_9236_() instanceof ServerLevel level) || !isValidForcedTarget(player)) {
            return false;
        }

        BlockPos anchorPos = BlockPos.m_274561_(anchorX, anchorY, anchorZ);
        for (int attempt = 0; attempt < FORCED_TELEPORT_ATTEMPTS; attempt++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double radius = FORCED_TELEPORT_MIN_RADIUS
                    + this.f_19796_.m_188500_() * (FORCED_TELEPORT_MAX_RADIUS - FORCED_TELEPORT_MIN_RADIUS);
            double x = anchorX + Math.cos(angle) * radius;
            double z = anchorZ + Math.sin(angle) * radius;
            Vec3 destination = findTeleportDestinationNearPlayer(x, z, anchorPos.m_123342_());
            if (destination == null) {
                continue;
            }
            Vec3 oldPos = this.m_20182_();
            ChunkPos chunkPos = new ChunkPos(BlockPos.m_274561_(destination.f_82479_, destination.f_82480_, destination.f_82481_));
            // A ticket keyed by this entity's id is placed on the destination chunk before the
            // move is attempted.
            level.m_7726_().m_8387_(TicketType.f_9448_, chunkPos, 1, this.m_19879_());
            if (this.m_264318_(level, destination.f_82479_, destination.f_82480_, destination.f_82481_, Set.of(), this.m_146908_(), this.m_146909_())) {
                // After a successful move, f_19789_ is reset, pathing resumes toward the player,
                // and particles mark both the departure and arrival points.
                this.f_19789_ = 0.0F;
                this.m_21573_().m_5624_(player, 1.15);
                emitForcedTeleportParticles(level, oldPos);
                emitForcedTeleportParticles(level, destination);
                return true;
            }
        }

        return false;
    }

    @Override
    public ResourceLocation m_7582_() {
        return new ResourceLocation("destructive_moon", "entities/blood_zombie");
    }

    @Override
    public int m_213860_() {
        // With the buff present the reward is 40, otherwise 20.
        return isBloodMoonBuffed() ? BLOOD_MOON_XP_REWARD : BASE_XP_REWARD;
    }

    /**
     * Skips the add when a modifier with this UUID already exists, so there is never more than one
     * per UUID.
     */
    private void addModifierIfAbsent(Attribute attribute, UUID id, String name, double amount) {
        AttributeInstance instance = this.m_21051_(attribute);
        if (instance != null && instance.m_22111_(id) == null) {
            instance.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private void removeModifierIfPresent(Attribute attribute, UUID id) {
        AttributeInstance instance = this.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(id);
        }
    }

    /**
     * A missing attribute is logged as a warning instead of stopping the rest of the setup.
     */
    private void setAttributeSafe(Attribute attribute, double value) {
        AttributeInstance instance = this.m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(value);
        } else {
            DestructiveMoon.LOGGER.warn("血月僵尸 {} 缺少属性: {}", this.m_19879_(), attribute.m_22087_());
        }
    }

    /**
     * Counts down once per tick. It resolves the player again by UUID and clears everything if the
     * player is gone or invalid. If another goal has switched targets, it puts the forced player
     * back, so the forced target wins until the countdown ends.
     */
    private void tickForcedTarget() {
        if (this.forcedTargetTicks <= 0) {
            clearForcedTarget();
            return;
        }

        --this.forcedTargetTicks;
        ServerPlayer forcedTarget = getForcedTargetPlayer();
        if (!isValidForcedTarget(forcedTarget)) {
            clearForcedTarget();
            return;
        }

        if (this.m_5448_() != forcedTarget) {
            super.m_6710_(forcedTarget);
        }
    }

    private void clearForcedTarget() {
        this.forcedTargetUuid = null;
        this.forcedTargetTicks = 0;
    }

    @Nullable
    private ServerPlayer getForcedTargetPlayer() {
        if (this.forcedTargetUuid == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_20148_().equals(this.forcedTargetUuid)) {
                return player;
            }
        }

        return null;
    }

    /**
     * A forced target must be non-null and pass all four player checks. Both forceAggroOn and each
     * tick of tickForcedTarget apply this test.
     */
    private boolean isValidForcedTarget(@Nullable ServerPlayer player) {
        return player != null
                && player.m_6084_()
                && !player.m_5833_()
                && !player.m_7500_()
                && !player.m_213877_();
    }

    /**
     * Tries heights in the order preferredY, +1, -1, +2, -2 … +4, -4, nine in all, and returns the
     * first one where canStandAt passes. Null means none fit.
     */
    @Nullable
    private Vec3 findTeleportDestinationNearPlayer(double x, double z, int preferredY) {
        for (int offset = 0; offset <= FORCED_TELEPORT_VERTICAL_RADIUS; offset++) {
            double sameOrHigherY = preferredY + offset;
            if (canStandAt(x, sameOrHigherY, z)) {
                return new Vec3(x, sameOrHigherY, z);
            }
            if (offset != 0) {
                double lowerY = preferredY - offset;
                if (canStandAt(x, lowerY, z)) {
                    return new Vec3(x, lowerY, z);
                }
            }
        }

        return null;
    }

    /**
     * A spot passes only if the feet are inside the world border, none of the feet, head or ground
     * positions is rejected by m_151570_, the block below counts as support under
     * AIUtils.isSupportBlock, feet and head hold no fluid, and a box of this entity's width and
     * height at the exact x, y, z passes the level's m_45756_ check.
     */
    private boolean canStandAt(double x, double y, double z) {
        Level level = this.m_9236_();
        BlockPos feetPos = BlockPos.m_274561_(x, y, z);
        BlockPos headPos = feetPos.m_7494_();
        BlockPos groundPos = feetPos.m_7495_();

        if (!level.m_6857_().m_61937_(feetPos)) {
            return false;
        }
        if (level.m_151570_(feetPos) || level.m_151570_(headPos) || level.m_151570_(groundPos)) {
            return false;
        }

        BlockState groundState = level.m_8055_(groundPos);
        if (!AIUtils.isSupportBlock(level, groundPos, groundState)) {
            return false;
        }
        if (!level.m_6425_(feetPos).m_76178_() || !level.m_6425_(headPos).m_76178_()) {
            return false;
        }

        AABB targetBox = new AABB(
                x - this.m_20205_() / 2.0,
                y,
                z - this.m_20205_() / 2.0,
                x + this.m_20205_() / 2.0,
                y + this.m_20206_(),
                z + this.m_20205_() / 2.0
        );
        return level.m_45756_(this, targetBox);
    }

    /**
     * Both bursts are centred at the entity's mid-height above the given position: 16 particles of
     * one type and 8 of another, each with its own spread.
     */
    private void emitForcedTeleportParticles(ServerLevel level, Vec3 position) {
        level.m_8767_(ParticleTypes.f_123760_,
                position.f_82479_, position.f_82480_ + this.m_20206_() * 0.5, position.f_82481_,
                16, 0.35, 0.5, 0.35, 0.02);
        level.m_8767_(ParticleTypes.f_123762_,
                position.f_82479_, position.f_82480_ + this.m_20206_() * 0.5, position.f_82481_,
                8, 0.25, 0.35, 0.25, 0.01);
    }

}
