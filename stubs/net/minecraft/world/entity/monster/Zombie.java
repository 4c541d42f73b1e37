// Stand-in for Minecraft 1.20.1's Zombie: its attributes, goals, sun burning, baby flag and natural spawn rule.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_34328_() {
        return m_33035_().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0);
    }

    @Override
    protected void m_8099_() {
        // Registers a smaller set than Minecraft's zombie, which also targets villagers, iron
        // golems and baby turtles.
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 1.0));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Natural spawn rule of monsters: not on peaceful, in the dark, on a solid block. */
    public static boolean m_219013_(EntityType<? extends Monster> type, ServerLevelAccessor level, MobSpawnType reason,
                                    BlockPos pos, RandomSource random) {
        Level world = level.m_6018_();
        // Tests night time instead of Minecraft's light levels, and ignores the spawn reason,
        // which in Minecraft lets spawner spawns skip the floor check.
        return level.m_46791_() != Difficulty.PEACEFUL && world.m_46462_()
                && !world.m_8055_(pos.m_7495_()).m_60812_(world, pos.m_7495_()).m_83281_()
                && world.m_8055_(pos).m_60812_(world, pos).m_83281_();
    }

    /** Whether the zombie burns in daylight. */
    protected boolean m_5884_() {
        return true;
    }

    @Override
    public boolean m_21222_() {
        return true;
    }

    @Override
    public boolean m_6162_() {
        return baby;
    }

    public void m_6863_(boolean baby) {
        this.baby = baby;
    }

    @Override
    public void m_8107_() {
        // Burns on every daylight tick under open sky; Minecraft adds a brightness-based random
        // chance and spares wet zombies or ones wearing a helmet.
        if (m_6084_() && m_5884_() && m_9236_().m_46461_() && m_9236_().canSeeSky(m_20183_())) {
            m_20254_(8);
        }
        super.m_8107_();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.ZOMBIE_HURT;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("IsBaby", baby);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.baby = tag.m_128471_("IsBaby");
    }
}
