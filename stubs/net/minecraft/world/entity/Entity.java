// Stand-in for Minecraft 1.20.1's Entity: position, motion with block collision, fire, removal and NBT save/load.
package net.minecraft.world.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    protected boolean f_19862_;
    public int f_19797_;
    public final RandomSource f_19796_ = RandomSource.m_216327_();
    public float f_19789_;
    private int remainingFireTicks;
    @Nullable
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return f_19820_;
    }

    public String m_20149_() {
        return f_19820_.toString();
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public Component m_7755_() {
        return Component.m_237115_(type.m_20675_());
    }

    // ---- position ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        this.yRot = yaw;
    }

    public void m_146926_(float pitch) {
        this.xRot = pitch;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        this.yRot = yaw;
        this.xRot = pitch;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
        this.f_19789_ = 0;
    }

    /** Teleport, to another level too; true on success. */
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<?> relative, float yaw, float pitch) {
        // A level change here moves this same instance and clears its removal reason, whereas the
        // game creates a new entity of the type, copies this one into it and removes this one as
        // changed dimension.
        if (target != level) {
            Level from = level;
            from.removeEntity(this);
            m_7678_(x, y, z, yaw, pitch);
            this.removalReason = null;
            target.m_7967_(this);
        } else {
            m_7678_(x, y, z, yaw, pitch);
        }
        return true;
    }

    public float m_20205_() {
        return type.width();
    }

    public float m_20206_() {
        return type.height();
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public double m_20188_() {
        return y + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public AABB m_20191_() {
        double hw = m_20205_() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + m_20206_(), z + hw);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    // ---- motion ----

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
    }

    public boolean m_20096_() {
        return onGround;
    }

    /** Moves by the vector, stopped by block collision boxes, axis by axis (Y first). */
    public void m_6478_(Vec3 move) {
        AABB box = m_20191_();
        List<AABB> obstacles = level.blockCollisions(box.m_82369_(move));
        double dy = move.f_82480_;
        for (AABB o : obstacles) {
            dy = clip(o, box, dy, 1);
        }
        box = box.m_82386_(0, dy, 0);
        // X is always resolved before Z and there is no stepping up onto blocks, whereas the game
        // resolves the larger horizontal component first and lets entities step up by their step
        // height.
        double dx = move.f_82479_;
        for (AABB o : obstacles) {
            dx = clip(o, box, dx, 0);
        }
        box = box.m_82386_(dx, 0, 0);
        double dz = move.f_82481_;
        for (AABB o : obstacles) {
            dz = clip(o, box, dz, 2);
        }
        m_6034_(x + dx, y + dy, z + dz);
        this.f_19862_ = dx != move.f_82479_ || dz != move.f_82481_;
        boolean landed = move.f_82480_ < 0 && dy != move.f_82480_;
        this.onGround = landed;
        if (dy != move.f_82480_) {
            this.deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        }
        if (landed) {
            if (f_19789_ > 0) {
                m_142535_(f_19789_);
            }
            this.f_19789_ = 0;
        } else if (dy < 0) {
            this.f_19789_ -= (float) dy;
        }
    }

    private static double clip(AABB o, AABB box, double d, int axis) {
        double[] bMin = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] bMax = {box.f_82291_, box.f_82292_, box.f_82293_};
        double[] oMin = {o.f_82288_, o.f_82289_, o.f_82290_};
        double[] oMax = {o.f_82291_, o.f_82292_, o.f_82293_};
        for (int a = 0; a < 3; a++) {
            if (a != axis && (bMax[a] <= oMin[a] + 1.0E-7 || bMin[a] >= oMax[a] - 1.0E-7)) {
                return d;
            }
        }
        if (d > 0 && bMax[axis] <= oMin[axis] + 1.0E-7) {
            return Math.min(d, oMin[axis] - bMax[axis]);
        }
        if (d < 0 && bMin[axis] >= oMax[axis] - 1.0E-7) {
            return Math.max(d, oMax[axis] - bMin[axis]);
        }
        return d;
    }

    /** Landing after a fall of the given distance. */
    protected void m_142535_(float fallDistance) {
    }

    // ---- fire ----

    public int m_20094_() {
        return remainingFireTicks;
    }

    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void m_20254_(int seconds) {
        // No fire protection reduction is applied, unlike the game, which lowers the ticks for
        // living entities wearing fire protection.
        if (remainingFireTicks < seconds * 20) {
            this.remainingFireTicks = seconds * 20;
        }
    }

    public boolean m_6060_() {
        return remainingFireTicks > 0;
    }

    // ---- life cycle ----

    public void m_8119_() {
        this.f_19797_++;
        if (remainingFireTicks > 0) {
            // Burns when the tick count is a multiple of 20, whereas the game checks the remaining
            // fire ticks; fire immunity and water do not shorten burning here as they do in the
            // game.
            if (f_19797_ % 20 == 0) {
                burn();
            }
            remainingFireTicks--;
        }
    }

    /** One second of burning; living entities take fire damage. */
    protected void burn() {
    }

    public boolean m_6084_() {
        return removalReason == null;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_142687_(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
    }

    /** Removal of the old instance after a dimension change. */
    protected void m_6089_() {
        m_142687_(RemovalReason.CHANGED_DIMENSION);
    }

    public void onAddedToWorld() {
    }

    public void onRemovedFromWorld() {
    }

    // ---- sound ----

    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Plays even for silent entities, since there is no silent flag here; the game skips the
        // sound when the entity is silent.
        level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch);
    }

    // ---- data ----

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Saves the whole entity. */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128359_("id", String.valueOf(EntityType.m_20613_(type)));
        tag.m_128362_("UUID", f_19820_);
        // Position and rotation go under PosX, PosY, PosZ, Yaw and Pitch here, unlike the game,
        // which stores the list tags Pos and Rotation; motion, air and invulnerability are not
        // saved here.
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    /** Loads what {@link #m_20240_} saved. */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) {
            this.f_19820_ = tag.m_128342_("UUID");
        }
        m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128451_("Fire");
        this.onGround = tag.m_128471_("OnGround");
        if (tag.m_128441_("ForgeData")) {
            this.persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        m_7378_(tag);
    }

    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + " #" + id + " at " + m_20182_() + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, CHANGED_DIMENSION
    }
}
