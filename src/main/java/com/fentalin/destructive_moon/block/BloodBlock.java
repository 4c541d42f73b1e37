/*
 * Defines a block that can only exist during a blood moon, as reported by LunarEventHelper.
 * Placing it at any other time is refused, and the server shows the player a message. Once the
 * block is placed on the server, it checks every 100 ticks whether the blood moon is still active.
 * Each check either schedules the next one or, if the event has ended, removes the block with a
 * sound and a burst of particles. Random ticks run the same test, and the item tooltip gets one
 * extra translated line.
 */
package com.fentalin.destructive_moon.block;

import com.fentalin.destructive_moon.compat.LunarEventHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class BloodBlock extends Block {

    /**
     * Delay between checks while the block exists: 100 ticks at 20 ticks per second is five
     * seconds.
     */
    private static final int CHECK_INTERVAL_TICKS = 100;

    public BloodBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();

        // Returning null cancels the placement. The message is sent only from the server side, and
        // the true flag shows it as an action-bar message rather than in chat.
        if (!LunarEventHelper.isBloodMoon(level)) {
            if (player != null && !level.f_46443_) {
                player.m_5661_(
                    Component.m_237115_("block.destructive_moon.blood_block.cannot_place"),
                    true
                );
            }
            return null;
        }

        return super.m_5573_(context);
    }

    /**
     * Succeeds only during a blood moon and only if the block already at pos can be replaced.
     * Unlike placement, it sends no message and changes nothing.
     */
    public static boolean canPlaceAt(Level level, BlockPos pos) {
        if (!LunarEventHelper.isBloodMoon(level)) {
            return false;
        }
        
        BlockState currentState = level.m_8055_(pos);
        return currentState.m_247087_();
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // Only the server schedules ticks. This first tick starts the repeating check that the
        // scheduled-tick handler keeps going.
        if (!level.f_46443_) {
            level.m_186460_(pos, this, CHECK_INTERVAL_TICKS);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!LunarEventHelper.isBloodMoon(level)) {
            destroyWithEffect(level, pos);
        } else {
            // Rescheduling here keeps the check repeating. Without it, the block would be checked
            // only once after placement, apart from any random ticks.
            level.m_186460_(pos, this, CHECK_INTERVAL_TICKS);
        }
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Runs the same end-of-event test but never reschedules, because the scheduled chain
        // already does that.
        if (!LunarEventHelper.isBloodMoon(level)) {
            destroyWithEffect(level, pos);
        }
    }

    private void destroyWithEffect(ServerLevel level, BlockPos pos) {
        level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5f, 1.0f);
        level.m_8767_(
            ParticleTypes.f_123762_,
            pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
            10, 0.3, 0.3, 0.3, 0.05
        );
        // Runs after the sound and particles, which play centred on the block's position. The
        // false flag marks the removal as not caused by block movement.
        level.m_7471_(pos, false);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The custom line is added before anything the superclass appends.
        tooltipComponents.add(Component.m_237115_("block.destructive_moon.blood_block.tooltip"));
        super.m_5871_(stack, level, tooltipComponents, tooltipFlag);
    }
}
