/*
 * Implements a boss-like zombie that locks onto one player as its owner, pursues only that player,
 * and puts a breakable, recharging shield in front of randomized health. Each server tick runs a
 * fixed pipeline: resync the owner target, refresh the owner-only boss bar and glow, count down
 * the shield, terrain-request and teleport timers, run the one-time low-health response, then
 * either hold still while stunned or advance a teleport windup. The goal classes drive movement
 * and call back through the public query and request methods, which read and write these same
 * timers. Teleports search rings and then a square grid around an anchor for a standable spot, and
 * all timers and flags persist through the save tag.
 */
package com.fentalin.destructive_moon.entity;

import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.entity.ai.goal.BloodMoonBreakBlockGoal;
import com.fentalin.destructive_moon.entity.ai.goal.BloodMoonBuildGoal;
import com.fentalin.destructive_moon.entity.ai.goal.BloodMoonLadderClimbGoal;
import com.fentalin.destructive_moon.entity.ai.goal.BloodShamblerCombatGoal;
import com.fentalin.destructive_moon.util.AIUtils;
import com.fentalin.destructive_moon.util.ShamblerPhasedBlockTracker;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class BloodShamblerEntity extends Zombie
{
    /**
     * Starting attribute values. Spawned or bound instances replace health with a roll between
     * MIN_HEALTH and MAX_HEALTH_RANGE, so with both minimums at 100 the rolled health falls in 100
     * to 200.
     */
    private static final double BASE_HEALTH = 100.0D;
    private static final double MIN_HEALTH = 100.0D;
    private static final double MAX_HEALTH_RANGE = 200.0D;
    private static final double BASE_DAMAGE = 7.0D;
    private static final double BASE_ARMOR = 8.0D;
    private static final double BASE_SPEED = 0.18D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.45D;
    private static final double BASE_FOLLOW_RANGE = 64.0D;

    /**
     * The shield absorbs SHIELD_DAMAGE_PORTION of each hit while HEALTH_DAMAGE_PORTION still
     * reaches health; the two portions sum to 1, so a hit's value is split, not reduced, while the
     * shield holds.
     */
    private static final float MIN_SHIELD = 60.0F;
    private static final float MAX_SHIELD_RANGE = 120.0F;
    private static final float SHIELD_DAMAGE_PORTION = 0.80F;
    private static final float HEALTH_DAMAGE_PORTION = 0.20F;

    /**
     * Durations are in ticks at 20 per second: a 2 second stun and 10 seconds of the first effect
     * after a break, and a 60 second wait before the shield refills.
     */
    private static final int SHIELD_BREAK_STUN_TICKS = 40;
    private static final int SHIELD_BREAK_WEAKNESS_TICKS = 200;
    private static final int SHIELD_RECHARGE_TICKS = 20 * 60;

    /**
     * The glow effect lasts 6 seconds but is reapplied every third of that, so it never runs out
     * while the glow conditions hold.
     */
    private static final int GLOWING_EFFECT_DURATION = 20 * 6;
    private static final int SHIELD_PARTICLE_INTERVAL = 8;
    private static final String SHAMBLER_GLOW_TEAM = "destructive_moon_shambler_glow";

    /**
     * Teleport timing: 8 seconds of cooldown after a success (half after a failure), a 1.5 second
     * windup, and 3 seconds of life for a terrain-action request.
     */
    private static final int TELEPORT_COOLDOWN_TICKS = 20 * 8;
    private static final int TELEPORT_WINDUP_TICKS = 30;
    private static final int TELEPORT_PARTICLE_INTERVAL = 5;
    private static final int TERRAIN_ACTION_REQUEST_TICKS = 60;
    private static final int POST_TERRAIN_ASSAULT_TICKS = 24;
    /**
     * Distances below are in blocks; the trigger distance is compared squared, so 18 becomes 324
     * against the squared distance to the owner.
     */
    private static final int OWNER_HITS_BEFORE_TELEPORT = 4;
    private static final int TELEPORT_POSITION_ATTEMPTS = 16;
    private static final int TELEPORT_FALLBACK_HORIZONTAL_RADIUS = 6;
    private static final int TELEPORT_FALLBACK_VERTICAL_RADIUS = 4;
    private static final int TELEPORT_GROUND_SEARCH_DEPTH = 12;
    private static final int TELEPORT_EXTRA_UPWARD_SEARCH = 4;
    private static final int TELEPORT_MAX_BELOW_OWNER_DROP = 2;
    private static final double TELEPORT_SUPPRESS_VERTICAL_CHASE_HORIZONTAL_DISTANCE = 3.5D;
    private static final double TELEPORT_SUPPRESS_VERTICAL_CHASE_HEIGHT = 5.0D;
    private static final double TELEPORT_TRIGGER_DISTANCE = 18.0D;
    private static final double TELEPORT_MIN_RADIUS = 1.5D;
    private static final double TELEPORT_MAX_RADIUS = 2.5D;

    /**
     * The emergency response fires once health drops to 30 percent of max; the drain then heals
     * toward 50 percent of max, at most 6 health per pulse and 1.5 from any one source.
     */
    private static final float EMERGENCY_TRIGGER_HEALTH_RATIO = 0.30F;
    private static final double EMERGENCY_SUMMON_RADIUS = 32.0D;
    private static final double EMERGENCY_SUMMON_VERTICAL_RADIUS = 12.0D;
    private static final double EMERGENCY_SUMMON_NEAR_DISTANCE = 10.0D;
    private static final int EMERGENCY_SUMMON_MAX_ALLIES = 6;
    private static final int EMERGENCY_FORCED_TARGET_TICKS = 600;
    private static final double SANGUINE_DRAIN_RADIUS = 10.0D;
    private static final double SANGUINE_DRAIN_VERTICAL_RADIUS = 6.0D;
    private static final int SANGUINE_DRAIN_DURATION_TICKS = 60;
    private static final int SANGUINE_DRAIN_PULSE_INTERVAL = 10;
    private static final float SANGUINE_DRAIN_HEAL_CAP_RATIO = 0.50F;
    private static final float SANGUINE_DRAIN_TOTAL_PER_PULSE = 6.0F;
    private static final float SANGUINE_DRAIN_MAX_PER_SOURCE = 1.5F;
    private static final int EMERGENCY_LINK_PARTICLE_STEPS = 14;
    private static final float EMERGENCY_LINK_PARTICLE_SIZE = 1.0F;
    private static final double DEATH_CONVERSION_RADIUS = 10.0D;

    /**
     * Save-tag keys; each field below is written in the save method and read back in the load
     * method under these names.
     */
    private static final String NBT_SHIELD = "Shield";
    private static final String NBT_MAX_SHIELD = "MaxShield";
    private static final String NBT_ATTRIBUTES_RANDOMIZED = "AttributesRandomized";
    private static final String NBT_SHIELD_RECHARGE_TICKS = "ShieldRechargeTicks";
    private static final String NBT_STUN_TICKS = "StunTicks";
    private static final String NBT_TELEPORT_COOLDOWN_TICKS = "TeleportCooldownTicks";
    private static final String NBT_TELEPORT_WINDUP_TICKS = "TeleportWindupTicks";
    private static final String NBT_TERRAIN_ACTION_REQUEST_TICKS = "TerrainActionRequestTicks";
    private static final String NBT_POST_TERRAIN_ASSAULT_TICKS = "PostTerrainAssaultTicks";
    private static final String NBT_OWNER_HITS_SINCE_LAST_ATTACK = "OwnerHitsSinceLastAttack";
    private static final String NBT_OWNER_UUID = "OwnerUuid";
    private static final String NBT_REQUESTED_TERRAIN_ACTION = "RequestedTerrainAction";
    private static final String NBT_BLOOD_MOON_SUMMONED = "BloodMoonSummoned";
    private static final String NBT_EMERGENCY_SKILL_USED = "EmergencySkillUsed";
    private static final String NBT_SANGUINE_DRAIN_TICKS = "SanguineDrainTicks";
    private static final String NBT_SANGUINE_DRAIN_PULSE_TICKS = "SanguineDrainPulseTicks";

    /**
     * Current shield points; 0 means broken, which also switches the boss bar, hurt sound and
     * particles to their health-mode behavior.
     */
    private float shield = MIN_SHIELD;
    private float maxShield = MIN_SHIELD;
    /**
     * Guards the health and shield roll so spawning, binding and reloading never reroll an
     * instance that already rolled.
     */
    private boolean attributesRandomized = false;
    private int shieldRechargeTicks = 0;
    private int stunTicks = 0;
    private int teleportCooldownTicks = 0;
    private int teleportWindupTicks = 0;
    private int terrainActionRequestTicks = 0;
    private int postTerrainAssaultTicks = 0;
    /**
     * Counts owner hits taken since this mob last landed a hit on the owner; reaching
     * OWNER_HITS_BEFORE_TELEPORT lets a regular teleport start even at close range.
     */
    private int ownerHitsSinceLastAttack = 0;
    @Nullable
    private UUID ownerUuid;
    /**
     * Paired with terrainActionRequestTicks: a request stays valid only while its countdown is
     * positive and is reset to NONE when it expires.
     */
    private AIUtils.ActionNeeded requestedTerrainAction = AIUtils.ActionNeeded.NONE;
    private boolean bloodMoonSummoned = false;
    private boolean emergencySkillUsed = false;
    private int sanguineDrainTicks = 0;
    private int sanguineDrainPulseTicks = 0;

    /**
     * Single boss bar per instance, shown only to the owner; its progress and color are rewritten
     * every tick by refreshBossBar.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
        Component.m_237115_("entity.destructive_moon.blood_shambler"),
        BossEvent.BossBarColor.PURPLE,
        BossEvent.BossBarOverlay.PROGRESS
    );

    public BloodShamblerEntity(EntityType<? extends Zombie> type, Level level)
    {
        super(type, level);
        this.f_21364_ = 40;
        this.bossBar.m_7003_(false);
        this.bossBar.m_7005_(false);
        this.bossBar.m_7006_(false);
    }

    /**
     * Rolls max health in [100, 200) and shield in [60, 120), e.g. random values 0.5 and 0.25 give
     * 150 health and 75 shield, and fills both to their new maximums.
     */
    private void randomizeAttributes()
    {
        // Makes the roll one-shot, so calling this from both the spawn hook and bindToPlayer
        // leaves the first roll in place.
        if (this.attributesRandomized)
            return;

        this.attributesRandomized = true;

        double randomHealth = MIN_HEALTH + (MAX_HEALTH_RANGE - MIN_HEALTH) * this.f_19796_.m_188500_();
        // The attribute's base value must change before current health is set, otherwise current
        // health would be capped by the old maximum of 100.
        this.m_21051_(Attributes.f_22276_).m_22100_(randomHealth);
        this.m_21153_((float) randomHealth);

        this.maxShield = MIN_SHIELD + (MAX_SHIELD_RANGE - MIN_SHIELD) * this.f_19796_.m_188501_();
        this.shield = this.maxShield;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag dataTag)
    {
        // Rolls attributes before the inherited spawn logic runs, so whatever the parent does
        // afterwards sees the randomized maximum.
        this.randomizeAttributes();
        return super.m_6518_(level, difficulty, spawnType, spawnGroupData, dataTag);
    }

    /**
     * Starts from the parent zombie's attribute set and overrides six of its values with this
     * mob's base numbers.
     */
    public static AttributeSupplier.Builder m_34328_()
    {
        return Zombie.m_34328_()
            .m_22268_(Attributes.f_22276_, BASE_HEALTH)
            .m_22268_(Attributes.f_22281_, BASE_DAMAGE)
            .m_22268_(Attributes.f_22284_, BASE_ARMOR)
            .m_22268_(Attributes.f_22279_, BASE_SPEED)
            .m_22268_(Attributes.f_22278_, BASE_KNOCKBACK_RESISTANCE)
            .m_22268_(Attributes.f_22277_, BASE_FOLLOW_RANGE);
    }

    /**
     * Lower numbers take precedence in the goal selector; the break and build goals share priority
     * 1, and the combat goal at 3 yields to terrain handling and ladder climbing.
     */
    @Override
    protected void m_8099_()
    {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new BloodMoonBreakBlockGoal(this));
        this.f_21345_.m_25352_(1, new BloodMoonBuildGoal(this));
        this.f_21345_.m_25352_(2, new BloodMoonLadderClimbGoal(this));
        this.f_21345_.m_25352_(3, new BloodShamblerCombatGoal(this));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    // Only players can become the target; other entities are ignored.
    @Override
    public void m_6710_(@Nullable LivingEntity target)
    {
        // Null still clears the target through the parent, which maintainOwnerTarget relies on
        // when the owner becomes invalid.
        if (target == null)
        {
            super.m_6710_(null);
            return;
        }

        // A player other than the owner is rejected inside tryLockOwner, so the current target is
        // left unchanged rather than switched.
        if (target instanceof Player player)
        {
            this.tryLockOwner(player);
            return;
        }
    }

    /**
     * Entry point for spawning against a specific player: marks the mob as blood-moon summoned,
     * which makes it despawn once the blood moon ends, then locks that player as owner.
     */
    public void bindToPlayer(ServerPlayer player)
    {
        this.randomizeAttributes();
        this.bloodMoonSummoned = true;
        this.m_21530_();
        this.tryLockOwner(player);
    }

    /**
     * Returns true only when the player is, or just became, the owner; the first player passing
     * the status checks claims ownership, and every later call for a different player returns
     * false.
     */
    public boolean tryLockOwner(Player player)
    {
        if (player.m_7500_() || player.m_5833_() || player.m_213877_())
            return false;

        if (this.ownerUuid == null)
            this.ownerUuid = player.m_20148_();

        if (!this.ownerUuid.equals(player.m_20148_()))
            return false;

        // Adding the owner to the boss bar here shows it immediately, before the next
        // refreshBossBar pass.
        if (player instanceof ServerPlayer serverPlayer)
            this.bossBar.m_6543_(serverPlayer);

        // Calls the parent setter directly, bypassing this class's override, so the target is set
        // without re-entering the player check.
        super.m_6710_(player);
        return true;
    }

    /**
     * False when no owner is bound yet, so nothing counts as bound before the first lock.
     */
    public boolean isBoundTo(@Nullable LivingEntity entity)
    {
        return entity != null && this.ownerUuid != null && this.ownerUuid.equals(entity.m_20148_());
    }

    public boolean isBloodMoonSummoned()
    {
        return this.bloodMoonSummoned;
    }

    // The shield takes most of the hit; the returned remainder goes to health.
    public float applyShieldDamage(float finalDamage)
    {
        // Zero or negative damage, or an already broken shield, passes through unchanged so the
        // caller applies full damage to health.
        if (finalDamage <= 0.0F || this.shield <= 0.0F)
            return finalDamage;

        float shieldDamage = finalDamage * SHIELD_DAMAGE_PORTION;
        float healthDamage = finalDamage * HEALTH_DAMAGE_PORTION;

        float previousShield = this.shield;
        this.shield = Math.max(0.0F, this.shield - shieldDamage);

        // Checks the shield was above zero before this hit so the break handler fires exactly once
        // per break, not on every later hit.
        if (previousShield > 0.0F && this.shield <= 0.0F)
            this.onShieldBroken();

        return healthDamage;
    }

    /**
     * Hits during a windup or stun are not counted, so the counter cannot queue up a second
     * teleport while one is already in progress or blocked.
     */
    public void onOwnerDamagedShambler()
    {
        if (this.ownerUuid == null || this.teleportWindupTicks > 0 || this.stunTicks > 0)
            return;

        ++this.ownerHitsSinceLastAttack;
    }

    public float getShield()
    {
        return this.shield;
    }

    public float getMaxShield()
    {
        return this.maxShield;
    }

    /**
     * Stun and teleport windup both freeze terrain actions; the goals check this before breaking
     * or building.
     */
    public boolean canPerformTerrainAction()
    {
        return this.stunTicks <= 0 && this.teleportWindupTicks <= 0;
    }

    /**
     * Priority teleports bypass the cooldown and hit-count rules but still wait out the short
     * window that follows a terrain action.
     */
    public boolean shouldTriggerPriorityTeleport(LivingEntity target)
    {
        return !this.hasPostTerrainAssaultWindow()
            && this.hasPriorityTeleportObstacle(target);
    }

    public boolean shouldTriggerRegularTeleport(LivingEntity target)
    {
        return !this.hasPostTerrainAssaultWindow()
            && this.shouldStartTeleport(target);
    }

    public void beginTeleportWindup()
    {
        this.startTeleportWindup();
    }

    /**
     * NONE is ignored so a goal reporting nothing to do cannot cancel a pending request; any other
     * value replaces the pending one and restarts its 60 tick countdown.
     */
    public void requestTerrainAction(AIUtils.ActionNeeded actionNeeded)
    {
        if (actionNeeded == AIUtils.ActionNeeded.NONE)
            return;

        this.requestedTerrainAction = actionNeeded;
        this.terrainActionRequestTicks = TERRAIN_ACTION_REQUEST_TICKS;
    }

    /**
     * A goal runs only the exact action that was requested, only while the request is fresh, and
     * only when neither stun nor windup is active.
     */
    public boolean shouldExecuteTerrainAction(AIUtils.ActionNeeded actionNeeded)
    {
        return this.requestedTerrainAction == actionNeeded
            && this.terrainActionRequestTicks > 0
            && this.canPerformTerrainAction();
    }

    public void clearTerrainActionRequest()
    {
        this.requestedTerrainAction = AIUtils.ActionNeeded.NONE;
        this.terrainActionRequestTicks = 0;
    }

    public void startPostTerrainAssaultWindow()
    {
        this.postTerrainAssaultTicks = POST_TERRAIN_ASSAULT_TICKS;
    }

    public boolean hasPostTerrainAssaultWindow()
    {
        return this.postTerrainAssaultTicks > 0;
    }

    /**
     * Zeroes the cooldown before starting the windup, which is what lets this path ignore
     * TELEPORT_COOLDOWN_TICKS; returns false without changes when stunned, already winding up, or
     * unowned.
     */
    public boolean requestPriorityTeleport()
    {
        if (this.stunTicks > 0 || this.teleportWindupTicks > 0 || this.ownerUuid == null)
            return false;

        this.teleportCooldownTicks = 0;
        this.startTeleportWindup();

        return true;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source)
    {
        // A distinct hurt sound plays while the shield holds, which tells players their hits are
        // going into the shield.
        if (this.shield > 0.0F)
            return SoundEvents.f_12346_;

        return super.m_7975_(source);
    }

    /**
     * Succeeds only for the bound owner and only when both are in the same level; the anchor is
     * the owner's current position.
     */
    public boolean teleportToPlayer(ServerPlayer player)
    {
        if (!this.isBoundTo(player))
            return false;

        return player.m_284548_() == this.m_9236_()
            && this.teleportNearAnchor(player, player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    public boolean teleportToCommandTarget(ServerPlayer player, double targetX, double targetY, double targetZ)
    {
        // Unlike teleportToPlayer this needs only the mob's level to be a server level, since the
        // anchor is an arbitrary point rather than the player.
        if (!this.isBoundTo(player) || !(this.m_9236_() instanceof ServerLevel serverLevel))
            return false;

        ChunkPos targetChunk = new ChunkPos(BlockPos.m_274561_(targetX, targetY, targetZ));
        // Adds a ticket with radius 1 around the target chunk, keyed by this entity's id, and then
        // requests the chunk so the placement checks see loaded blocks.
        serverLevel.m_7726_().m_8387_(TicketType.f_9448_, targetChunk, 1, this.m_19879_());
        serverLevel.m_6325_(targetChunk.f_45578_, targetChunk.f_45579_);

        return this.teleportNearAnchor(player, targetX, targetY, targetZ);
    }

    /**
     * Boss bar and glow-team membership are torn down on every exit path overridden here, so no
     * player keeps a stale bar and no team keeps this entity's entry.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason)
    {
        this.cleanupVisuals();
        super.m_142687_(reason);
    }

    @Override
    public void onRemovedFromWorld()
    {
        this.cleanupVisuals();
        super.onRemovedFromWorld();
    }

    @Override
    protected void m_6089_()
    {
        this.cleanupVisuals();
        super.m_6089_();
    }

    @Override
    public void m_6667_(DamageSource source)
    {
        // Conversion runs before the parent's death handling so the owner lookup and level are
        // still available for forcing the new zombie onto the owner.
        this.cleanupVisuals();
        this.tryDeathConversion();
        super.m_6667_(source);
    }

    @Override
    public void m_8119_()
    {
        // Parent tick runs first, so vanilla movement and goals have already acted this tick
        // before the timers below are advanced.
        super.m_8119_();

        if (this.m_9236_().f_46443_)
            return;

        // Blood-moon summoned instances exist only during a blood moon and are discarded the first
        // server tick after it ends; other instances ignore the lunar state.
        if (this.bloodMoonSummoned && !LunarEventHelper.isBloodMoon(this.m_9236_()))
        {
            this.m_146870_();
            return;
        }

        // The order matters: the owner is resynced before visuals use it, and timers count down
        // before the stun and windup branches read them.
        this.maintainOwnerTarget();
        this.refreshVisualState();
        this.tickShieldRecovery();
        this.tickTerrainActionRequest();
        this.tickPostTerrainAssaultWindow();

        // Cooldown keeps ticking during stun and windup because it is decremented before either
        // early return.
        if (this.teleportCooldownTicks > 0)
            --this.teleportCooldownTicks;

        // Runs before the stun check, so a stunned shambler can still trigger and continue its
        // low-health response.
        this.tickEmergencyResponse();

        // While stunned, navigation is stopped and horizontal velocity zeroed each tick, keeping
        // vertical velocity so the mob still falls; the return skips any windup this tick.
        if (this.stunTicks > 0)
        {
            --this.stunTicks;
            this.m_21573_().m_26573_();
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            return;
        }

        if (this.teleportWindupTicks > 0)
        {
            this.tickTeleportWindup();
            return;
        }

    }

    @Override
    public boolean m_7327_(Entity entity)
    {
        // Only a hit that the parent reports as landed on the owner resets the counter, so hits on
        // other entities or misses leave it intact.
        boolean attacked = super.m_7327_(entity);
        if (attacked && entity instanceof LivingEntity livingEntity && this.isBoundTo(livingEntity))
            this.ownerHitsSinceLastAttack = 0;

        return attacked;
    }

    // One-time response at low health: rally nearby blood zombies, or drain other zombies if none answer.
    private void tickEmergencyResponse()
    {
        // A drain already in progress keeps running here every tick, independent of the one-time
        // trigger check that follows.
        if (this.sanguineDrainTicks > 0)
            this.tickSanguineDrain();

        // The max-health check guards the division below against a zero denominator.
        if (this.emergencySkillUsed || this.m_21233_() <= 0.0F)
            return;

        float healthRatio = this.m_21223_() / this.m_21233_();
        if (healthRatio > EMERGENCY_TRIGGER_HEALTH_RATIO)
            return;

        // Without a valid owner the skill is not consumed, so it can still fire later once the
        // owner becomes valid again.
        ServerPlayer owner = this.getBoundPlayer();
        if (owner == null)
            return;

        // Marked as used before either branch runs, so a summon that fails and falls back to the
        // drain still counts as the single use.
        this.emergencySkillUsed = true;

        if (this.tryEmergencySummon(owner))
            return;

        this.startSanguineDrain();
    }

    /**
     * Each tick forces the target back to the valid owner, or clears it when there is none, so
     * goals can never leave another entity targeted.
     */
    private void maintainOwnerTarget()
    {
        ServerPlayer owner = this.getBoundPlayer();
        if (owner == null)
        {
            if (this.m_5448_() != null)
                super.m_6710_(null);
            return;
        }

        if (this.m_5448_() != owner)
            super.m_6710_(owner);
    }

    @Nullable
    private ServerPlayer getBoundPlayer()
    {
        if (this.ownerUuid == null || !(this.m_9236_() instanceof ServerLevel serverLevel))
            return null;

        ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(this.ownerUuid);
        if (owner == null || owner.m_9236_() != serverLevel || !this.isValidOwner(owner))
            return null;

        return owner;
    }

    private boolean isValidOwner(ServerPlayer player)
    {
        return player.m_6084_() && !player.m_5833_() && !player.m_7500_() && !player.m_213877_();
    }

    /**
     * Reports terrain this mob cannot pass through in the direction of the target: the two blocks
     * ahead, the block above a needed upward break, the space two above the feet when the target
     * is higher, or the block below a needed downward break.
     */
    private boolean hasPriorityTeleportObstacle(LivingEntity target)
    {
        // Unowned mobs and targets already within direct attack never trigger a priority teleport.
        if (this.ownerUuid == null || AIUtils.canDirectlyAttackTarget(this, target))
            return false;

        Level level = this.m_9236_();
        BlockPos mobPos = AIUtils.getFeetBlockPos(this);
        double horizontalDist = AIUtils.getHorizontalDistance(this, target);
        double heightDiff = AIUtils.getHeightDiff(this, target);
        Direction directionToTarget = AIUtils.getDirectionToTarget(this, target);
        AIUtils.ActionNeeded actionNeeded = AIUtils.getActionNeeded(this, target);

        // The 0.75 threshold skips the forward check when the target is nearly straight above or
        // below, where the facing direction carries little meaning.
        if (horizontalDist >= 0.75D && this.hasUnphaseableObstacleInFront(level, mobPos, directionToTarget))
            return true;

        BlockPos breakUpTarget = actionNeeded == AIUtils.ActionNeeded.BREAK_UP
                ? AIUtils.findBreakUpTarget(this, target)
                : null;
        Direction breakUpDirection = this.resolveVerticalBreakDirection(target, breakUpTarget);

        if (breakUpTarget != null && this.hasUnphaseableVerticalObstacle(level, breakUpTarget.m_123342_(), breakUpDirection))
            return true;

        // When the target is at least a block higher but no upward break target was found, the row
        // two above the feet across the whole footprint is checked instead.
        if (heightDiff >= 1.0D && breakUpTarget == null
            && this.hasUnphaseableVerticalObstacle(level, mobPos.m_6630_(2).m_123342_(), null))
            return true;

        BlockPos breakDownTarget = actionNeeded == AIUtils.ActionNeeded.BREAK_DOWN
                ? AIUtils.findBreakDownTarget(this, target)
                : null;
        Direction breakDownDirection = this.resolveVerticalBreakDirection(target, breakDownTarget);

        return breakDownTarget != null && this.hasUnphaseableVerticalObstacle(level, breakDownTarget.m_123342_(), breakDownDirection);
    }

    /**
     * Checks the feet and head layers of the footprint row facing the target, so a one or two
     * block tall wall counts.
     */
    private boolean hasUnphaseableObstacleInFront(Level level, BlockPos mobPos, Direction facing)
    {
        int baseY = mobPos.m_123342_();
        for (int y = baseY; y <= baseY + 1; ++y)
        {
            for (BlockPos pos : AIUtils.getForwardFootprintPositionsAtY(this, facing, y))
            {
                if (this.isUnphaseableObstacle(level, pos))
                    return true;
            }
        }

        return false;
    }

    /**
     * A null facing checks the entire footprint at that height; a direction checks only the
     * forward row.
     */
    private boolean hasUnphaseableVerticalObstacle(Level level, int y, @Nullable Direction facing)
    {
        Iterable<BlockPos> positions = facing == null
                ? AIUtils.getMobFootprintPositionsAtY(this, y)
                : AIUtils.getForwardFootprintPositionsAtY(this, facing, y);

        for (BlockPos pos : positions)
        {
            if (this.isUnphaseableObstacle(level, pos))
                return true;
        }

        return false;
    }

    /**
     * Returns null, meaning check the full footprint, when the break target sits inside the mob's
     * own footprint or outside the forward row; otherwise the forward direction.
     */
    @Nullable
    private Direction resolveVerticalBreakDirection(LivingEntity target, @Nullable BlockPos breakTarget)
    {
        if (breakTarget == null || AIUtils.isWithinMobFootprintAtY(this, breakTarget))
            return null;

        Direction directionToTarget = AIUtils.getDirectionToTarget(this, target);
        return AIUtils.getForwardFootprintPositionsAtY(this, directionToTarget, breakTarget.m_123342_()).contains(breakTarget)
                ? directionToTarget
                : null;
    }

    /**
     * A block counts as an obstacle only if it is not air, has a non-empty collision shape, and
     * the phased-block tracker will not let the mob pass through it.
     */
    private boolean isUnphaseableObstacle(Level level, BlockPos pos)
    {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_()
            && !state.m_60812_(level, pos).m_83281_()
            && !ShamblerPhasedBlockTracker.canPhaseBlock(level, pos, state);
    }

    private void refreshVisualState()
    {
        this.refreshBossBar();
        this.refreshPurpleGlow();
        this.tickShieldParticles();
    }

    /**
     * Hides the bar and removes every player from it, then drops this entity from the glow team
     * when on the server.
     */
    private void cleanupVisuals()
    {
        this.bossBar.m_8321_(false);
        this.bossBar.m_7706_();

        if (this.m_9236_() instanceof ServerLevel serverLevel)
            this.removeFromGlowTeam(serverLevel);
    }

    // The boss bar is shown to the bound owner only.
    private void refreshBossBar()
    {
        // A dead or removed mob hides and empties the bar first, so no stale progress stays
        // visible.
        if (!this.m_6084_() || this.m_213877_())
        {
            this.bossBar.m_8321_(false);
            this.bossBar.m_7706_();
            return;
        }

        ServerPlayer owner = this.getBoundPlayer();
        // Iterates a copy because players are removed from the bar's own set inside the loop.
        for (ServerPlayer player : List.copyOf(this.bossBar.m_8324_()))
        {
            if (player != owner)
                this.bossBar.m_6539_(player);
        }

        if (owner == null)
        {
            this.bossBar.m_8321_(false);
            this.bossBar.m_7706_();
            return;
        }

        if (!this.bossBar.m_8324_().contains(owner))
            this.bossBar.m_6543_(owner);

        this.bossBar.m_8321_(true);

        // Progress shows the shield fraction while the shield holds, e.g. 30 of 120 gives 0.25,
        // and the health fraction after it breaks; the clamp keeps it inside [0, 1].
        boolean shieldActive = this.shield > 0.0F;
        float progress = shieldActive
            ? this.shield / this.getMaxShield()
            : this.m_21223_() / this.m_21233_();

        this.bossBar.m_142711_(Math.max(0.0F, Math.min(1.0F, progress)));
        this.bossBar.m_6451_(shieldActive ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.RED);
        this.bossBar.m_6456_(this.buildBossBarName());
    }

    private MutableComponent buildBossBarName()
    {
        if (this.shield > 0.0F)
            return Component.m_237115_("destructive_moon.boss_bar.shambler.shield");

        return Component.m_237115_("destructive_moon.boss_bar.shambler.health");
    }

    /**
     * The glow and the team membership that tints it apply only to blood-moon summoned mobs during
     * a blood moon; otherwise the mob is taken out of the team.
     */
    private void refreshPurpleGlow()
    {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel))
            return;

        if (this.bloodMoonSummoned && LunarEventHelper.isBloodMoon(serverLevel))
        {
            this.ensureGlowTeam(serverLevel);

            // GLOWING_EFFECT_DURATION / 3 is 40, so the 120 tick effect is renewed every 40 ticks,
            // or right away if it is missing, keeping it from lapsing.
            if (this.f_19797_ % (GLOWING_EFFECT_DURATION / 3) == 0 || !this.m_21023_(MobEffects.f_19619_))
                this.m_7292_(new MobEffectInstance(MobEffects.f_19619_, GLOWING_EFFECT_DURATION, 0, false, false));
        }
        else
        {
            this.removeFromGlowTeam(serverLevel);
        }
    }

    /**
     * The team is created on first use and shared by every instance; its dark purple color tints
     * the glow outline of entities on the team.
     */
    private void ensureGlowTeam(ServerLevel level)
    {
        Scoreboard scoreboard = level.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(SHAMBLER_GLOW_TEAM);
        if (team == null)
        {
            team = scoreboard.m_83492_(SHAMBLER_GLOW_TEAM);
            team.m_83351_(ChatFormatting.DARK_PURPLE);
            team.m_83355_(true);
        }

        // Team membership is keyed by this entity's string id, which removeFromGlowTeam uses to
        // take it back out.
        scoreboard.m_6546_(this.m_20149_(), team);
    }

    private void removeFromGlowTeam(ServerLevel level)
    {
        Scoreboard scoreboard = level.m_6188_();
        scoreboard.m_83495_(this.m_20149_());
    }

    /**
     * Every 8 ticks while the shield holds, bursts 6 particles around the upper body, spread
     * relative to the hitbox size.
     */
    private void tickShieldParticles()
    {
        if (this.shield <= 0.0F || this.f_19797_ % SHIELD_PARTICLE_INTERVAL != 0)
            return;

        if (this.m_9236_() instanceof ServerLevel serverLevel)
        {
            serverLevel.m_8767_(
                ParticleTypes.f_123771_,
                this.m_20185_(),
                this.m_20186_() + this.m_20206_() * 0.6D,
                this.m_20189_(),
                6,
                this.m_20205_() * 0.7D,
                this.m_20206_() * 0.4D,
                this.m_20205_() * 0.7D,
                0.02D
            );
        }
    }

    /**
     * Cancels any windup and pending terrain request and clears the hit counter, so the stun is
     * not followed at once by a teleport that was queued before the break.
     */
    private void onShieldBroken()
    {
        this.stunTicks = SHIELD_BREAK_STUN_TICKS;
        this.shieldRechargeTicks = SHIELD_RECHARGE_TICKS;
        this.teleportWindupTicks = 0;
        this.clearTerrainActionRequest();
        this.ownerHitsSinceLastAttack = 0;

        this.m_21573_().m_26573_();
        // Both effects are applied ambient-free; the second lasts exactly as long as the stun,
        // reinforcing the velocity freeze in the tick.
        this.m_7292_(new MobEffectInstance(MobEffects.f_19613_, SHIELD_BREAK_WEAKNESS_TICKS, 1, false, true));
        this.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SHIELD_BREAK_STUN_TICKS, 6, false, false));
        this.m_5496_(SoundEvents.f_11913_, 0.8F, 1.1F);
        this.spawnSimpleParticles(ParticleTypes.f_123797_, 20);
    }

    /**
     * Counts down only while the shield is broken, so SHIELD_RECHARGE_TICKS is a fixed 60 seconds
     * from the break before the shield returns to full.
     */
    private void tickShieldRecovery()
    {
        if (this.shield > 0.0F || this.shieldRechargeTicks <= 0)
            return;

        --this.shieldRechargeTicks;
        if (this.shieldRechargeTicks <= 0)
        {
            this.shield = this.maxShield;
            this.m_5496_(SoundEvents.f_11852_, 0.9F, 1.4F);
            this.spawnSimpleParticles(ParticleTypes.f_123810_, 24);
        }
    }

    /**
     * When the countdown reaches 0 the request is reset to NONE, so a stale request cannot be
     * executed later.
     */
    private void tickTerrainActionRequest()
    {
        if (this.terrainActionRequestTicks <= 0)
            return;

        --this.terrainActionRequestTicks;
        if (this.terrainActionRequestTicks <= 0)
            this.clearTerrainActionRequest();
    }

    private void tickPostTerrainAssaultWindow()
    {
        if (this.postTerrainAssaultTicks <= 0)
            return;

        --this.postTerrainAssaultTicks;
    }

    /**
     * Returns true only if at least one ally accepted the forced target; false lets the caller
     * fall back to the sanguine drain.
     */
    private boolean tryEmergencySummon(ServerPlayer owner)
    {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel))
            return false;

        // Searches blood zombies within 32 blocks horizontally and 12 vertically of the hitbox,
        // keeps the six nearest to the owner, not to this mob.
        AABB summonBox = this.m_20191_().m_82377_(EMERGENCY_SUMMON_RADIUS, EMERGENCY_SUMMON_VERTICAL_RADIUS, EMERGENCY_SUMMON_RADIUS);
        List<BloodZombieEntity> allies = serverLevel.m_6443_(
            BloodZombieEntity.class,
            summonBox,
            EntitySelector.f_20402_
        ).stream()
            .sorted(java.util.Comparator.comparingDouble(zombie -> zombie.m_20280_(owner)))
            .limit(EMERGENCY_SUMMON_MAX_ALLIES)
            .toList();

        if (allies.isEmpty())
            return false;

        Vec3 shamblerCenter = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D);
        int affected = 0;
        for (BloodZombieEntity ally : allies)
        {
            // Compared squared: an ally more than 10 blocks from the owner, i.e. beyond 100 in
            // squared distance, is first teleported next to the owner.
            boolean farFromOwner = ally.m_20280_(owner) > EMERGENCY_SUMMON_NEAR_DISTANCE * EMERGENCY_SUMMON_NEAR_DISTANCE;
            if (farFromOwner)
                ally.teleportNearPlayer(owner);

            if (ally.forceAggroOn(owner, EMERGENCY_FORCED_TARGET_TICKS))
                ++affected;

            // Link particles are drawn to every listed ally, even those that refused the forced
            // target.
            this.spawnEnergyLinkParticles(serverLevel, shamblerCenter, ally.m_20182_().m_82520_(0.0D, ally.m_20206_() * 0.5D, 0.0D), new org.joml.Vector3f(0.75F, 0.05F, 0.05F));
        }

        if (affected <= 0)
            return false;

        this.m_5496_(SoundEvents.f_11850_, 0.8F, 0.85F);
        this.spawnSimpleParticles(ParticleTypes.f_123760_, 28);
        return true;
    }

    /**
     * Resets the pulse countdown to 0 so the first drain pulse happens on the very next tick.
     */
    private void startSanguineDrain()
    {
        this.sanguineDrainTicks = SANGUINE_DRAIN_DURATION_TICKS;
        this.sanguineDrainPulseTicks = 0;
        this.m_5496_(SoundEvents.f_11911_, 0.9F, 0.7F);
        this.spawnSimpleParticles(ParticleTypes.f_123784_, 24);
    }

    // Every pulse, heals toward half of max health by draining nearby zombies, never killing them.
    private void tickSanguineDrain()
    {
        // Outside a server level the drain is cancelled rather than left pending.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel))
        {
            this.sanguineDrainTicks = 0;
            this.sanguineDrainPulseTicks = 0;
            return;
        }

        // Stops as soon as health reaches half of max, e.g. max 150 stops the drain at 75, even
        // before its 60 ticks run out.
        float healCap = this.m_21233_() * SANGUINE_DRAIN_HEAL_CAP_RATIO;
        if (this.m_21223_() >= healCap)
        {
            this.sanguineDrainTicks = 0;
            this.sanguineDrainPulseTicks = 0;
            return;
        }

        --this.sanguineDrainTicks;
        this.emitSanguineDrainAura(serverLevel);

        // After each pulse the counter is set to 10 and counts down over the next 10 ticks, so
        // pulses land every 11 ticks: at most 6 pulses across the 60 tick drain.
        if (this.sanguineDrainPulseTicks > 0)
        {
            --this.sanguineDrainPulseTicks;
            return;
        }

        this.sanguineDrainPulseTicks = SANGUINE_DRAIN_PULSE_INTERVAL;

        List<Zombie> sources = this.findSanguineDrainSources();
        if (sources.isEmpty())
            return;

        // Example: cap 75 with health 40 gives 35 missing, so 6 is wanted; with 4 sources each
        // gives 1.5, with 10 sources each gives 0.6.
        float missingHealth = healCap - this.m_21223_();
        float totalDesiredDrain = Math.min(SANGUINE_DRAIN_TOTAL_PER_PULSE, missingHealth);
        float perSourceDrain = Math.min(SANGUINE_DRAIN_MAX_PER_SOURCE, totalDesiredDrain / sources.size());
        if (perSourceDrain <= 0.0F)
            return;

        float totalHealed = 0.0F;
        for (Zombie source : sources)
        {
            // A source always keeps at least 1 health: one at 1.2 gives 0.2, one at 1.0 or less is
            // skipped.
            float drainAmount = Math.min(perSourceDrain, Math.max(0.0F, source.m_21223_() - 1.0F));
            if (drainAmount <= 0.0F)
                continue;

            float drainedHealth = this.applySanguineDrainDamage(serverLevel, source, drainAmount);

            if (drainedHealth <= 0.0F)
                continue;

            totalHealed += drainedHealth;
            this.spawnEnergyLinkParticles(
                serverLevel,
                source.m_20182_().m_82520_(0.0D, source.m_20206_() * 0.5D, 0.0D),
                this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D),
                new org.joml.Vector3f(0.9F, 0.1F, 0.1F)
            );
        }

        if (totalHealed > 0.0F)
        {
            // Healing is capped at the missing amount so this pulse cannot push health above half
            // of max.
            this.m_5634_(Math.min(totalHealed, missingHealth));
            this.m_5496_(SoundEvents.f_11970_, 0.55F, 0.7F);
        }
    }

    // Forces the drain through even if the hurt call was absorbed, keeping the source at 1 health or more.
    private float applySanguineDrainDamage(ServerLevel serverLevel, Zombie source, float drainAmount)
    {
        // Blood zombies take the drain through their own hurt method, other zombies through a
        // damage source from the level; in both cases the result is measured by health change.
        float healthBefore = source.m_21223_();
        boolean damaged = source instanceof BloodZombieEntity bloodZombie
                ? bloodZombie.hurtFromSanguineDrain(drainAmount)
                : source.m_6469_(serverLevel.m_269111_().m_269264_(), drainAmount);
        float actualDrain = Math.max(0.0F, healthBefore - source.m_21223_());
        // If the hurt call removed less than asked, with a small tolerance for float error, the
        // rest is taken by setting health directly, never below 1.
        if (actualDrain + 0.0001F < drainAmount)
        {
            float remainingDrain = drainAmount - actualDrain;
            float adjustedHealth = Math.max(1.0F, source.m_21223_() - remainingDrain);
            if (adjustedHealth < source.m_21223_())
            {
                source.m_21153_(adjustedHealth);
                actualDrain = Math.max(0.0F, healthBefore - source.m_21223_());
            }
        }

        // When the hurt call reported failure yet health did fall, an entity event is broadcast
        // for the source.
        if (!damaged && actualDrain > 0.0F)
            serverLevel.m_7605_(source, (byte)2);

        return actualDrain;
    }

    /**
     * Regular teleport rule: it needs no cooldown, windup, stun or pending terrain request, an
     * owner target not in direct reach, and no terrain action the goals would handle instead.
     */
    private boolean shouldStartTeleport(LivingEntity target)
    {
        if (this.teleportCooldownTicks > 0 || this.teleportWindupTicks > 0 || this.stunTicks > 0)
            return false;

        if (!this.isBoundTo(target) || AIUtils.canDirectlyAttackTarget(this, target))
            return false;

        if (this.terrainActionRequestTicks > 0)
            return false;

        AIUtils.ActionNeeded actionNeeded = AIUtils.getActionNeeded(this, target);
        if (actionNeeded == AIUtils.ActionNeeded.BUILD_UP
            || actionNeeded == AIUtils.ActionNeeded.BRIDGE
            || actionNeeded == AIUtils.ActionNeeded.BREAK_HORIZONTAL
            || actionNeeded == AIUtils.ActionNeeded.BREAK_UP
            || actionNeeded == AIUtils.ActionNeeded.BREAK_DOWN)
            return false;

        double horizontalDist = AIUtils.getHorizontalDistance(this, target);
        double heightDiff = Math.abs(AIUtils.getHeightDiff(this, target));
        // Within 4.5 blocks, a blocking melee obstacle is left to the melee and terrain logic
        // rather than teleporting past it.
        if (horizontalDist <= 4.5D && AIUtils.hasBlockingMeleeObstacle(this, target))
            return false;

        // Within 3.5 blocks horizontally and 1 to 5 blocks vertically, the vertical chase is left
        // to climbing and building goals.
        if (horizontalDist <= TELEPORT_SUPPRESS_VERTICAL_CHASE_HORIZONTAL_DISTANCE
                && heightDiff >= 1.0D
                && heightDiff <= TELEPORT_SUPPRESS_VERTICAL_CHASE_HEIGHT)
            return false;

        // Otherwise a teleport starts when the owner is at least 18 blocks away, or when the owner
        // has landed 4 hits since the mob last hit them.
        if (this.m_20280_(target) >= TELEPORT_TRIGGER_DISTANCE * TELEPORT_TRIGGER_DISTANCE)
            return true;

        return this.ownerHitsSinceLastAttack >= OWNER_HITS_BEFORE_TELEPORT;
    }

    /**
     * A second call during an active windup is ignored, so it never restarts the 30 tick
     * countdown.
     */
    private void startTeleportWindup()
    {
        if (this.teleportWindupTicks > 0)
            return;

        this.teleportWindupTicks = TELEPORT_WINDUP_TICKS;
        this.m_21573_().m_26573_();
        this.m_5496_(SoundEvents.f_11850_, 1.0F, 0.7F);
    }

    /**
     * Each windup tick stops navigation, faces the owner and zeroes horizontal velocity; particles
     * burst when the remaining count is a multiple of 5, i.e. at 25, 20, 15, 10, 5 and 0.
     */
    private void tickTeleportWindup()
    {
        ServerPlayer owner = this.getBoundPlayer();
        // Losing the owner cancels the windup without setting a cooldown.
        if (owner == null)
        {
            this.teleportWindupTicks = 0;
            return;
        }

        --this.teleportWindupTicks;
        this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(owner, 30.0F, 30.0F);
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);

        if (this.teleportWindupTicks % TELEPORT_PARTICLE_INTERVAL == 0)
            this.spawnSimpleParticles(ParticleTypes.f_123760_, 12);

        if (this.teleportWindupTicks <= 0)
        {
            // On success the full 160 tick cooldown applies and the hit counter resets; on failure
            // only 80 ticks, so a retry comes sooner.
            if (this.teleportNearAnchor(owner, owner.m_20185_(), owner.m_20186_(), owner.m_20189_()))
            {
                this.teleportCooldownTicks = TELEPORT_COOLDOWN_TICKS;
                this.ownerHitsSinceLastAttack = 0;
            }
            else
                this.teleportCooldownTicks = TELEPORT_COOLDOWN_TICKS / 2;
        }
    }

    // Tries a close ring, then a wider ring, then a square grid search around the anchor.
    private boolean teleportNearAnchor(ServerPlayer owner, double anchorX, double anchorY, double anchorZ)
    {
        ServerLevel targetLevel = owner.m_284548_();
        // Landing below the anchor is allowed only when the anchor is not more than 1.25 blocks
        // above this mob, which keeps a mob below the owner from landing even lower.
        boolean allowBelowOwnerFallback = anchorY <= this.m_20186_() + 1.25D;
        // The close ring takes 16 random tries at 1.5 to 2.5 blocks, the wider ring 24 tries at
        // 2.5 to 6, and the grid scans every cell up to 6 out.
        if (this.tryTeleportAroundOwner(targetLevel, owner, anchorX, anchorY, anchorZ, TELEPORT_MIN_RADIUS, TELEPORT_MAX_RADIUS, TELEPORT_POSITION_ATTEMPTS, allowBelowOwnerFallback))
            return true;

        if (this.tryTeleportAroundOwner(targetLevel, owner, anchorX, anchorY, anchorZ, TELEPORT_MAX_RADIUS, TELEPORT_FALLBACK_HORIZONTAL_RADIUS, 24, allowBelowOwnerFallback))
            return true;

        return this.tryTeleportToSupportedGrid(targetLevel, owner, anchorX, anchorY, anchorZ, allowBelowOwnerFallback);
    }

    private boolean tryTeleportAroundOwner(
        ServerLevel targetLevel,
        ServerPlayer owner,
        double anchorX,
        double anchorY,
        double anchorZ,
        double minRadius,
        double maxRadius,
        int attempts,
        boolean allowBelowOwnerFallback)
    {
        for (int attempt = 0; attempt < attempts; ++attempt)
        {
            // Picks a uniform angle and a radius uniform in [minRadius, maxRadius); the first
            // standable point found ends the search.
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double radius = minRadius + this.f_19796_.m_188500_() * (maxRadius - minRadius);
            double x = anchorX + Math.cos(angle) * radius;
            double z = anchorZ + Math.sin(angle) * radius;

            Vec3 destination = this.findSafeTeleportDestination(targetLevel, x, z, Mth.m_14107_(anchorY), allowBelowOwnerFallback);
            if (destination != null)
                return this.finishTeleport(targetLevel, owner, destination.f_82479_, destination.f_82480_, destination.f_82481_);
        }

        return false;
    }

    private boolean tryTeleportToSupportedGrid(
        ServerLevel targetLevel,
        ServerPlayer owner,
        double anchorX,
        double anchorY,
        double anchorZ,
        boolean allowBelowOwnerFallback)
    {
        BlockPos anchorPos = BlockPos.m_274561_(anchorX, anchorY, anchorZ);

        // Rings grow from 1 to 6; ring r holds 8r cells, so at most 168 cells are tested, nearest
        // rings first.
        for (int radius = 1; radius <= TELEPORT_FALLBACK_HORIZONTAL_RADIUS; ++radius)
        {
            for (int dx = -radius; dx <= radius; ++dx)
            {
                for (int dz = -radius; dz <= radius; ++dz)
                {
                    // Only the outer ring of each square.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius)
                        continue;

                    // Adding 0.5 centers each candidate on its block column.
                    double x = anchorPos.m_123341_() + dx + 0.5D;
                    double z = anchorPos.m_123343_() + dz + 0.5D;
                    Vec3 destination = this.findSafeTeleportDestination(targetLevel, x, z, anchorPos.m_123342_(), allowBelowOwnerFallback);
                    if (destination != null)
                        return this.finishTeleport(targetLevel, owner, destination.f_82479_, destination.f_82480_, destination.f_82481_);
                }
            }
        }

        return false;
    }

    @Nullable
    private Vec3 findSafeTeleportDestination(ServerLevel level, double x, double z, int preferredY, boolean allowBelowOwnerFallback)
    {
        // Vertical order with the drop allowed is preferredY, +1, -1, +2, -2, +3, +4; without it
        // only 0 to +4 upward.
        int maxPreferredDownwardOffset = allowBelowOwnerFallback ? TELEPORT_MAX_BELOW_OWNER_DROP : 0;
        for (int offset = 0; offset <= TELEPORT_EXTRA_UPWARD_SEARCH; ++offset)
        {
            double sameOrHigherY = preferredY + offset;
            if (this.canStandAt(level, x, sameOrHigherY, z))
                return new Vec3(x, sameOrHigherY, z);

            if (offset == 0 || offset > maxPreferredDownwardOffset)
                continue;

            double lowerY = preferredY - offset;
            if (this.canStandAt(level, x, lowerY, z))
                return new Vec3(x, lowerY, z);
        }

        for (int dy = 5; dy <= TELEPORT_EXTRA_UPWARD_SEARCH; ++dy)
        {
            double y = preferredY + dy;
            if (this.canStandAt(level, x, y, z))
                return new Vec3(x, y, z);
        }

        return null;
    }

    /**
     * Rejects targets in another level; the destination chunk gets a ticket before the move so the
     * mob is not left in an unloaded chunk.
     */
    private boolean finishTeleport(ServerLevel targetLevel, ServerPlayer owner, double x, double y, double z)
    {
        if (targetLevel != this.m_9236_())
            return false;

        ChunkPos chunkPos = new ChunkPos(BlockPos.m_274561_(x, y, z));
        targetLevel.m_7726_().m_8387_(TicketType.f_9448_, chunkPos, 1, this.m_19879_());

        // Keeps the owner's yaw and pitch, so the mob arrives facing the same way as the owner.
        if (!this.m_264318_(targetLevel, x, y, z, java.util.Set.of(), owner.m_146908_(), owner.m_146909_()))
            return false;

        this.f_19789_ = 0.0F;
        targetLevel.m_6263_(null, x, y, z, SoundEvents.f_11852_, this.m_5720_(), 1.0F, 1.0F);
        targetLevel.m_8767_(ParticleTypes.f_123760_, x, y + this.m_20206_() * 0.5D, z, 32, 0.35D, 0.45D, 0.35D, 0.05D);

        // After landing, the mob paths toward the owner at 1.15 speed and attacks at once if the
        // owner is already within direct attack.
        this.m_21573_().m_5624_(owner, 1.15D);
        if (AIUtils.canDirectlyAttackTarget(this, owner))
            this.m_7327_(owner);

        return true;
    }

    /**
     * A spot is standable when inside the world border, all three cells pass the level's height
     * check, the block below is a support block, the feet and head cells hold no fluid, and a box
     * of this mob's size placed there collides with nothing.
     */
    private boolean canStandAt(Level level, double x, double y, double z)
    {
        BlockPos feetPos = BlockPos.m_274561_(x, y, z);
        BlockPos headPos = feetPos.m_7494_();
        BlockPos groundPos = feetPos.m_7495_();

        if (!level.m_6857_().m_61937_(feetPos))
            return false;

        if (level.m_151570_(feetPos) || level.m_151570_(headPos) || level.m_151570_(groundPos))
            return false;

        BlockState groundState = level.m_8055_(groundPos);
        if (!AIUtils.isSupportBlock(level, groundPos, groundState))
            return false;

        if (!level.m_6425_(feetPos).m_76178_() || !level.m_6425_(headPos).m_76178_())
            return false;

        // The box spans the mob's width centered on x and z and its full height from y, so tall or
        // wide spots are judged by real size, not one block.
        AABB targetBox = new AABB(x - this.m_20205_() / 2.0D, y, z - this.m_20205_() / 2.0D,
            x + this.m_20205_() / 2.0D, y + this.m_20206_(), z + this.m_20205_() / 2.0D);

        return level.m_45756_(this, targetBox);
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        // Writes the parent data first and then every timer and flag, so a reload resumes stun,
        // windup, recharge and drain where they stopped.
        super.m_7380_(tag);
        tag.m_128350_(NBT_SHIELD, this.shield);
        tag.m_128350_(NBT_MAX_SHIELD, this.maxShield);
        tag.m_128379_(NBT_ATTRIBUTES_RANDOMIZED, this.attributesRandomized);
        tag.m_128405_(NBT_SHIELD_RECHARGE_TICKS, this.shieldRechargeTicks);
        tag.m_128405_(NBT_STUN_TICKS, this.stunTicks);
        tag.m_128405_(NBT_TELEPORT_COOLDOWN_TICKS, this.teleportCooldownTicks);
        tag.m_128405_(NBT_TELEPORT_WINDUP_TICKS, this.teleportWindupTicks);
        tag.m_128405_(NBT_TERRAIN_ACTION_REQUEST_TICKS, this.terrainActionRequestTicks);
        tag.m_128405_(NBT_POST_TERRAIN_ASSAULT_TICKS, this.postTerrainAssaultTicks);
        tag.m_128405_(NBT_OWNER_HITS_SINCE_LAST_ATTACK, this.ownerHitsSinceLastAttack);
        tag.m_128379_(NBT_BLOOD_MOON_SUMMONED, this.bloodMoonSummoned);
        tag.m_128379_(NBT_EMERGENCY_SKILL_USED, this.emergencySkillUsed);
        tag.m_128405_(NBT_SANGUINE_DRAIN_TICKS, this.sanguineDrainTicks);
        tag.m_128405_(NBT_SANGUINE_DRAIN_PULSE_TICKS, this.sanguineDrainPulseTicks);
        // The action is saved by enum name; the load method maps unknown names back to NONE.
        tag.m_128359_(NBT_REQUESTED_TERRAIN_ACTION, this.requestedTerrainAction.name());
        if (this.ownerUuid != null)
            tag.m_128362_(NBT_OWNER_UUID, this.ownerUuid);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        // Missing shield keys keep the field defaults instead of reading as 0, which would make a
        // tag without shield data look like a broken shield.
        this.shield = tag.m_128441_(NBT_SHIELD) ? tag.m_128457_(NBT_SHIELD) : this.shield;
        this.maxShield = tag.m_128441_(NBT_MAX_SHIELD) ? tag.m_128457_(NBT_MAX_SHIELD) : this.maxShield;
        this.attributesRandomized = tag.m_128471_(NBT_ATTRIBUTES_RANDOMIZED);
        this.shieldRechargeTicks = tag.m_128451_(NBT_SHIELD_RECHARGE_TICKS);
        this.stunTicks = tag.m_128451_(NBT_STUN_TICKS);
        this.teleportCooldownTicks = tag.m_128451_(NBT_TELEPORT_COOLDOWN_TICKS);
        this.teleportWindupTicks = tag.m_128451_(NBT_TELEPORT_WINDUP_TICKS);
        this.terrainActionRequestTicks = tag.m_128451_(NBT_TERRAIN_ACTION_REQUEST_TICKS);
        this.postTerrainAssaultTicks = tag.m_128451_(NBT_POST_TERRAIN_ASSAULT_TICKS);
        this.ownerHitsSinceLastAttack = tag.m_128451_(NBT_OWNER_HITS_SINCE_LAST_ATTACK);
        this.bloodMoonSummoned = tag.m_128471_(NBT_BLOOD_MOON_SUMMONED);
        this.emergencySkillUsed = tag.m_128471_(NBT_EMERGENCY_SKILL_USED);
        this.sanguineDrainTicks = tag.m_128451_(NBT_SANGUINE_DRAIN_TICKS);
        this.sanguineDrainPulseTicks = tag.m_128451_(NBT_SANGUINE_DRAIN_PULSE_TICKS);
        // Without a saved owner the mob stays unowned until the next eligible player locks it.
        this.ownerUuid = tag.m_128403_(NBT_OWNER_UUID) ? tag.m_128342_(NBT_OWNER_UUID) : null;
        String requestedActionName = tag.m_128461_(NBT_REQUESTED_TERRAIN_ACTION);
        if (!requestedActionName.isEmpty())
        {
            try
            {
                this.requestedTerrainAction = AIUtils.ActionNeeded.valueOf(requestedActionName);
            }
            catch (IllegalArgumentException ignored)
            {
                this.requestedTerrainAction = AIUtils.ActionNeeded.NONE;
            }
        }
        else
            this.requestedTerrainAction = AIUtils.ActionNeeded.NONE;
        // Clamps the loaded shield into [0, maxShield] so inconsistent saved values cannot
        // overfill it or go negative.
        this.shield = Math.max(0.0F, Math.min(this.shield, this.maxShield));
    }

    /**
     * Drain sources are any living zombies within 10 blocks horizontally and 6 vertically, except
     * this mob and other shamblers; blood zombies are included.
     */
    private List<Zombie> findSanguineDrainSources()
    {
        AABB drainBox = this.m_20191_().m_82377_(
            SANGUINE_DRAIN_RADIUS,
            SANGUINE_DRAIN_VERTICAL_RADIUS,
            SANGUINE_DRAIN_RADIUS
        );
        return this.m_9236_().m_6443_(
            Zombie.class,
            drainBox,
            zombie -> zombie.m_6084_()
                && zombie != this
                && !(zombie instanceof BloodShamblerEntity)
        );
    }

    /**
     * Picks the nearest living zombie within 10 blocks horizontally and 5 vertically that is
     * neither a blood zombie nor a shambler, or null when none qualify.
     */
    @Nullable
    private Zombie findDeathConversionCandidate()
    {
        AABB conversionBox = this.m_20191_().m_82377_(DEATH_CONVERSION_RADIUS, 5.0D, DEATH_CONVERSION_RADIUS);
        return this.m_9236_().m_6443_(
            Zombie.class,
            conversionBox,
            zombie -> zombie.m_6084_()
                && !(zombie instanceof BloodZombieEntity)
                && !(zombie instanceof BloodShamblerEntity)
        ).stream()
            .min(java.util.Comparator.comparingDouble(zombie -> zombie.m_20280_(this)))
            .orElse(null);
    }

    // On death, turns the nearest ordinary zombie into a blood zombie.
    private void tryDeathConversion()
    {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel))
            return;

        Zombie candidate = this.findDeathConversionCandidate();
        if (candidate == null)
            return;

        // The new blood zombie takes the candidate's place, rotation and a flag copied from it
        // before being added to the level.
        BloodZombieEntity converted = ModEntities.BLOOD_ZOMBIE.get().m_20615_(serverLevel);
        if (converted == null)
            return;

        converted.m_7678_(candidate.m_20185_(), candidate.m_20186_(), candidate.m_20189_(), candidate.m_146908_(), candidate.m_146909_());
        converted.m_6518_(serverLevel, serverLevel.m_6436_(candidate.m_20183_()), MobSpawnType.CONVERSION, null, null);
        converted.m_6863_(candidate.m_6162_());
        // Health carries over, between 1 and the new maximum: a candidate at 14 health with a new
        // max of 30 keeps 14, and one at 0.5 gets 1.
        converted.m_21153_(Math.min(converted.m_21233_(), Math.max(1.0F, candidate.m_21223_())));

        ServerPlayer owner = this.getBoundPlayer();
        if (owner != null)
            converted.forceAggroOn(owner, EMERGENCY_FORCED_TARGET_TICKS);

        // The candidate is removed only after the new entity was added, so a failed add leaves the
        // original zombie in place.
        if (!serverLevel.m_7967_(converted))
            return;

        this.spawnEnergyLinkParticles(
            serverLevel,
            candidate.m_20182_().m_82520_(0.0D, candidate.m_20206_() * 0.5D, 0.0D),
            converted.m_20182_().m_82520_(0.0D, converted.m_20206_() * 0.5D, 0.0D),
            new org.joml.Vector3f(0.85F, 0.1F, 0.1F)
        );
        serverLevel.m_8767_(ParticleTypes.f_123813_, converted.m_20185_(), converted.m_20186_() + converted.m_20206_() * 0.5D, converted.m_20189_(), 1, 0.1D, 0.1D, 0.1D, 0.0D);
        candidate.m_146870_();
    }

    private void emitSanguineDrainAura(ServerLevel serverLevel)
    {
        serverLevel.m_8767_(
            ParticleTypes.f_123784_,
            this.m_20185_(),
            this.m_20186_() + this.m_20206_() * 0.65D,
            this.m_20189_(),
            4,
            this.m_20205_() * 0.45D,
            this.m_20206_() * 0.35D,
            this.m_20205_() * 0.45D,
            0.01D
        );
    }

    /**
     * Draws a straight line of 15 dust particles, steps 0 through 14, interpolated evenly from
     * start to end.
     */
    private void spawnEnergyLinkParticles(ServerLevel level, Vec3 start, Vec3 end, org.joml.Vector3f color)
    {
        DustParticleOptions dust = new DustParticleOptions(color, EMERGENCY_LINK_PARTICLE_SIZE);
        for (int i = 0; i <= EMERGENCY_LINK_PARTICLE_STEPS; ++i)
        {
            double progress = i / (double) EMERGENCY_LINK_PARTICLE_STEPS;
            double x = Mth.m_14139_(progress, start.f_82479_, end.f_82479_);
            double y = Mth.m_14139_(progress, start.f_82480_, end.f_82480_);
            double z = Mth.m_14139_(progress, start.f_82481_, end.f_82481_);
            level.m_8767_(dust, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * One centered burst at mid-height with a fixed spread, used for the shield break, recharge,
     * windup and other one-off effects; does nothing outside a server level.
     */
    private void spawnSimpleParticles(ParticleOptions particle, int count)
    {
        if (this.m_9236_() instanceof ServerLevel serverLevel)
        {
            serverLevel.m_8767_(
                particle,
                this.m_20185_(),
                this.m_20186_() + this.m_20206_() * 0.5D,
                this.m_20189_(),
                count,
                0.4D,
                0.6D,
                0.4D,
                0.02D
            );
        }
    }
}
