/*
 * Cancels a blood moon on the server: at night one that is active, and during the day one that is
 * scheduled for tonight. After the client, ServerLevel and Enhanced Celestials checks, it reads
 * three flags up front and then branches on night or day. Both branches end in the same
 * LunarEventHelper.cancelBloodMoon call and differ only in which flag gates it and which message
 * follows. A successful cancel decrements the stack unless f_35937_ is set, plays a sound, sends a
 * message and fires PURIFY_BLOOD_MOON for server players; every other path returns the rejection
 * holder with the stack untouched.
 */
package com.fentalin.destructive_moon.item;

import com.fentalin.destructive_moon.advancement.ModCriteriaTriggers;
import com.fentalin.destructive_moon.compat.LunarEventHelper;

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
 * 原初之眼物品功能：
 * 1. 白天使用：阻止今晚的血月触发
 * 2. 夜晚使用血月时：立即解除血月
 * 
 * 无 Enhanced Celestials 时提示无法使用。
 */
public class PureEyeItem extends Item {

    public PureEyeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // 客户端不执行逻辑
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        // 只在服务端世界执行
        if (!(level instanceof ServerLevel)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // 1. 检查 Enhanced Celestials 是否加载
        if (!LunarEventHelper.isEnhancedCelestialsLoaded()) {
            player.m_5661_(
                    Component.m_237115_("item.destructive_moon.pure_eye.no_mod"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // 2. 检查当前时间是否是夜晚
        boolean isNight = level.m_46462_();
        
        // 3. 检查是否是血月
        boolean isBloodMoon = LunarEventHelper.isBloodMoon(level);
        
        // 4. 检查今晚是否有血月
        boolean isBloodMoonTonight = LunarEventHelper.isBloodMoonScheduledTonight(level);

        // 逻辑：
        // - 夜晚使用：如果正在血月，则解除血月
        // - 白天使用：如果今晚有血月，则阻止触发
        if (isNight) {
            // 夜晚使用逻辑
            if (isBloodMoon) {
                // The same cancel call serves the active case here and the scheduled case in the
                // day branch, and its result decides whether anything is consumed.
                boolean success = LunarEventHelper.cancelBloodMoon(level);
                if (success) {
                    // 消耗物品
                    if (!player.m_150110_().f_35937_) {
                        // The decrement happens only after a successful cancel and only when the
                        // player's f_35937_ flag is false.
                        stack.m_41774_(1);
                    }
                    // 播放音效和消息
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 1.0F);
                    player.m_5661_(
                            Component.m_237115_("item.destructive_moon.pure_eye.cancelled"), true);
                    // 触发成就
                    if (player instanceof ServerPlayer serverPlayer) {
                        // The advancement fires only for ServerPlayer instances, after the stack
                        // change and the message.
                        ModCriteriaTriggers.PURIFY_BLOOD_MOON.trigger(serverPlayer);
                    }
                    return InteractionResultHolder.m_19090_(stack);
                }
                // 解除失败
                player.m_5661_(
                        Component.m_237115_("item.destructive_moon.pure_eye.failed"), true);
                // A false result from cancelBloodMoon leaves the stack as it was; both branches
                // use the same failed key.
                return InteractionResultHolder.m_19100_(stack);
            } else {
                // 夜晚使用但不是血月，提示无效
                player.m_5661_(
                        Component.m_237115_("item.destructive_moon.pure_eye.not_blood_moon"), true);
                // Night use without an active blood moon does nothing, even if isBloodMoonTonight
                // is true.
                return InteractionResultHolder.m_19100_(stack);
            }
        } else {
            // 白天使用逻辑
            if (isBloodMoonTonight) {
                // This mirrors the night path except that isBloodMoonTonight gates it and the
                // prevented key follows.
                boolean success = LunarEventHelper.cancelBloodMoon(level);
                if (success) {
                    // 消耗物品
                    if (!player.m_150110_().f_35937_) {
                        stack.m_41774_(1);
                    }
                    // 播放音效和消息
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 1.0F);
                    player.m_5661_(
                            Component.m_237115_("item.destructive_moon.pure_eye.prevented"), true);
                    // 触发成就
                    if (player instanceof ServerPlayer serverPlayer) {
                        ModCriteriaTriggers.PURIFY_BLOOD_MOON.trigger(serverPlayer);
                    }
                    return InteractionResultHolder.m_19090_(stack);
                }
                // 阻止失败
                player.m_5661_(
                        Component.m_237115_("item.destructive_moon.pure_eye.failed"), true);
                return InteractionResultHolder.m_19100_(stack);
            } else {
                // 白天使用但今晚无血月，提示无效
                player.m_5661_(
                        Component.m_237115_("item.destructive_moon.pure_eye.no_blood_moon_tonight"), true);
                // Day use with nothing scheduled tonight returns the rejection holder without
                // consuming anything.
                return InteractionResultHolder.m_19100_(stack);
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.m_237115_("item.destructive_moon.pure_eye.tooltip"));
        super.m_7373_(stack, level, tooltipComponents, tooltipFlag);
    }

}
