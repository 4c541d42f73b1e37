/*
 * Handles the blood eye item on the server. After the client and ServerLevel checks return early,
 * it asks LunarEventHelper whether Enhanced Celestials is loaded and whether a blood moon is
 * already active, then calls triggerBloodMoon. Only a non-negative day from that call leads to
 * consumeItem, playActivationSound, a success message and a forced start check through
 * GameEventHandler. Every other path leaves the stack untouched and reports the reason with a
 * translation key, while m_7373_ only adds a tooltip line.
 */
package com.fentalin.destructive_moon.item;

import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.event.GameEventHandler;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 血之眼物品：触发血月。
 * 
 * 机制说明：
 * 1. 右键使用后通过 LunarEventHelper 触发血月，成功时消耗物品并立即检查血月开始。
 * 2. 当前已是血月时提示无需使用。
 * 3. 无 Enhanced Celestials 时提示无法使用。
 */
public class BloodEyeItem extends Item {

    public BloodEyeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // 客户端不执行逻辑
        if (level.f_46443_) {
            // On the client the stack is returned with m_19090_, the same holder as the success
            // path, while all game logic stays on the server.
            return InteractionResultHolder.m_19090_(stack);
        }

        // 只在服务端世界执行
        if (!(level instanceof ServerLevel)) {
            // A non-client level that is not a ServerLevel gets m_19098_, which differs from both
            // the success and the rejection holders used below; the later cast to ServerLevel
            // relies on this check.
            return InteractionResultHolder.m_19098_(stack);
        }

        // 1. 检查 Enhanced Celestials 是否加载
        if (!LunarEventHelper.isEnhancedCelestialsLoaded()) {
            player.m_5661_(
                    Component.m_237115_("item.destructive_moon.blood_eye.no_mod"), true);
            // Rejected paths return m_19100_ and never touch the stack, so nothing is spent when
            // the mod is absent.
            return InteractionResultHolder.m_19100_(stack);
        }

        // 2. 检查当前是否已经是血月
        if (LunarEventHelper.isBloodMoon(level)) {
            player.m_5661_(
                    Component.m_237115_("item.destructive_moon.blood_eye.already_blood_moon"), true);
            // Checking for an active blood moon before triggering keeps a second item from being
            // spent on a night that already has one.
            return InteractionResultHolder.m_19100_(stack);
        }

        // 3. 触发血月，返回负数表示失败
        long activatedDay = LunarEventHelper.triggerBloodMoon(level);

        // Zero counts as success: a returned day of 0 still consumes the item, while -1 falls
        // through to the failure message below.
        if (activatedDay >= 0) {
            // 4. 消耗物品
            consumeItem(player, stack);

            // 5. 播放音效
            playActivationSound(level, player);

            // 6. 显示 HUD 提示
            player.m_5661_(
                    Component.m_237115_("item.destructive_moon.blood_eye.success"), true);

            // 7. 立即检查血月开始
            if (player instanceof ServerPlayer serverPlayer) {
                // The cast relies on the earlier instanceof check, which already returned for any
                // other level type.
                ServerLevel serverLevel = (ServerLevel) level;
                // 交给服务器主线程执行
                serverLevel.m_7654_().execute(() -> {
                    // Only ServerPlayer users reach this start check, which is passed to
                    // serverLevel.m_7654_().execute with both the level and the player captured in
                    // the lambda.
                    GameEventHandler.forceTriggerBloodMoonStart(serverLevel, serverPlayer);
                });
            }

            return InteractionResultHolder.m_19090_(stack);
        }

        // 触发失败
        player.m_5661_(
                Component.m_237115_("item.destructive_moon.blood_eye.failed"), true);
        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * 消耗物品（非创造模式）。
     */
    private void consumeItem(Player player, ItemStack stack) {
        // The stack is decremented by one only when the player's f_35937_ ability flag is false;
        // with the flag set the count stays the same.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
    }

    /**
     * 播放激活音效。
     */
    private void playActivationSound(Level level, Player player) {
        // The sound plays at the player's coordinates in the PLAYERS source with volume 1.0 and
        // pitch 0.5, and null is passed as the first argument.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11897_, SoundSource.PLAYERS, 1.0F, 0.5F);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        // The mod's tooltip key is added before delegating to super, so it comes ahead of any
        // lines the superclass appends.
        tooltipComponents.add(Component.m_237115_("item.destructive_moon.blood_eye.tooltip"));
        super.m_7373_(stack, level, tooltipComponents, tooltipFlag);
    }

}
