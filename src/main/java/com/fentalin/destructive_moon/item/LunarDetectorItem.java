/*
 * Reports the next special moon phase without consuming the item. On the server, after confirming
 * that Enhanced Celestials is loaded, it asks LunarEventHelper for a forecast. A present result
 * goes to displayForecast, which picks tonight, tomorrow or N-days wording, and an empty one gets
 * a no-forecast message. Either way it then plays a sound and puts a 20-tick cooldown on this
 * item. Only the missing-mod path skips both and returns the rejection holder.
 */
package com.fentalin.destructive_moon.item;

import com.fentalin.destructive_moon.compat.EnhancedCelestialsCompat;
import com.fentalin.destructive_moon.compat.LunarEventHelper;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
 * 月兆仪物品：右键后显示下一个特殊月相的距离提示。
 * 
 * 机制说明：
 * 1. 右键使用显示下一个特殊月相的预报消息，在动作栏显示。
 * 2. 需要安装 Enhanced Celestials 模组，否则提示需要该模组。
 * 3. 使用后有 1 秒冷却。
 * 4. 非消耗品，重复使用。
 */
public class LunarDetectorItem extends Item {

    /**
     * 构造函数。
     * 
     * @param properties 物品属性
     */
    public LunarDetectorItem(Item.Properties properties) {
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
                    Component.m_237115_("item.destructive_moon.lunar_detector.no_mod"), true);
            // The missing-mod path returns before the sound and the cooldown, so the item can be
            // used again straight away.
            return InteractionResultHolder.m_19100_(stack);
        }

        // 2. 获取下一个特殊月相预报
        Optional<EnhancedCelestialsCompat.ForecastResult> forecast = 
                LunarEventHelper.getNextSpecialMoonForecast(level);

        // 3. 显示预报消息
        if (forecast.isPresent()) {
            EnhancedCelestialsCompat.ForecastResult result = forecast.get();
            displayForecast(player, result);
        } else {
            // An empty forecast is not treated as a failure: the sound still plays, the cooldown
            // still applies and the success holder is returned.
            player.m_5661_(
                    Component.m_237115_("item.destructive_moon.lunar_detector.no_forecast"), true);
        }

        // 4. 播放音效
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12490_.m_203334_(), SoundSource.PLAYERS, 0.5F, 1.2F);

        // 5. 设置冷却（1秒）
        player.m_36335_().m_41524_(this, 20);

        // The stack is returned unchanged, because nothing in this method decrements it.
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * 显示月相预报消息。
     * 
     * @param player 玩家
     * @param result 预报结果
     */
    private void displayForecast(Player player, EnhancedCelestialsCompat.ForecastResult result) {
        // The event name from the forecast is itself a translation key, so it is wrapped as a
        // translatable component and passed as an argument to the outer message.
        Component eventName = Component.m_237115_(result.getEventNameKey());
        Component message;
        
        // isTonight is tested first, so it wins even if daysUntil is also 1. With isTonight false,
        // daysUntil 1 gives the tomorrow key and daysUntil 5 gives the days key with 5 as its
        // second argument.
        if (result.isTonight()) {
            message = Component.m_237110_("item.destructive_moon.lunar_detector.tonight", eventName);
        } else if (result.daysUntil() == 1) {
            message = Component.m_237110_("item.destructive_moon.lunar_detector.tomorrow", eventName);
        } else {
            message = Component.m_237110_("item.destructive_moon.lunar_detector.days", 
                    eventName, result.daysUntil());
        }
        
        // Sent with true as the second argument, the same form that every message in these items
        // uses.
        player.m_5661_(message, true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        // The detector's tooltip key is added ahead of whatever the superclass appends.
        tooltipComponents.add(Component.m_237115_("item.destructive_moon.lunar_detector.tooltip"));
        super.m_7373_(stack, level, tooltipComponents, tooltipFlag);
    }

}
