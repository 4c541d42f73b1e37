// Stand-in for Minecraft 1.20.1's Mob: goals, target, navigation and controls, run in the mob's tick.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    protected int f_21364_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected JumpControl f_21343_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21343_ = new JumpControl(this);
        this.f_21344_ = new PathNavigation(this, level);
        this.sensing = new Sensing(this);
        if (!level.f_46443_) {
            m_8099_();
        }
    }

    public static AttributeSupplier.Builder m_21552_() {
        return createLivingAttributes().m_22268_(Attributes.f_22277_, 16.0);
    }

    protected void m_8099_() {
    }

    public GoalSelector goalSelector() {
        return f_21345_;
    }

    public GoalSelector targetSelector() {
        return f_21346_;
    }

    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    /**
     * No Forge target-change event is posted here, unlike Forge's Mob, so listeners cannot cancel
     * or replace the target.
     */
    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    public PathNavigation m_21573_() {
        return f_21344_;
    }

    public LookControl m_21563_() {
        return f_21365_;
    }

    public MoveControl m_21566_() {
        return f_21342_;
    }

    public JumpControl m_21569_() {
        return f_21343_;
    }

    public Sensing m_21574_() {
        return sensing;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    /** The aggressive pose shows nothing here. */
    public void m_21561_(boolean aggressive) {
    }

    /** Melee reach: the mob's box grown by 0.828 horizontally touches the target's box. */
    public boolean m_217066_(LivingEntity target) {
        double reach = Math.sqrt(2.04) - 0.6;
        return m_20191_().m_82377_(reach, 0, reach).m_82381_(target.m_20191_());
    }

    /**
     * Only attack damage is dealt here; Minecraft's version also adds enchantment damage,
     * knockback and fire aspect and records the last mob hurt.
     */
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_9236_() == m_9236_() && target instanceof LivingEntity living
                && living.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt) {
            m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        }
        return hurt;
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        return data;
    }

    @Override
    public int m_213860_() {
        return f_21364_;
    }

    protected ResourceLocation m_7582_() {
        ResourceLocation id = EntityType.m_20613_(m_6095_());
        return id == null ? null : new ResourceLocation(id.m_135827_(), "entities/" + id.m_135815_());
    }

    @Override
    protected void m_6140_() {
        sensing.tick();
        f_21346_.tick();
        f_21345_.tick();
        f_21344_.tick();
        f_21342_.tick();
        f_21365_.tick();
        f_21343_.tick();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
