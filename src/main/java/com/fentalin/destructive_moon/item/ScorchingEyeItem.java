/*
 * Sets fire to hostile mobs near the user that currently target that user. On the server it
 * queries Mob entities inside the user's bounding box grown by BURN_RADIUS. It keeps those that
 * implement Enemy, pass m_6084_ and whose m_5448_ is this player, and applies BURN_DURATION_TICKS
 * to each of them. The stack is decremented and a count message is sent only when at least one mob
 * matches.
 */
package com.fentalin.destructive_moon.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 灼燃之眼物品功能：
 * 使用后点燃周围10格内以玩家为目标的敌对生物
 */
public class ScorchingEyeItem extends Item {

    /**
     * Passed to m_82400_ on the player's bounding box; the result is an axis-aligned box, so its
     * corners reach further than 10 from the player.
     */
    private static final double BURN_RADIUS = 10.0;
    /**
     * At 20 ticks per second, 160 ticks equals 8 seconds.
     */
    private static final int BURN_DURATION_TICKS = 160;

    public ScorchingEyeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        AABB searchBox = player.m_20191_().m_82400_(BURN_RADIUS);
        // Querying Mob first is what makes m_5448_ available. The Enemy check and the identity
        // comparison with player then skip any hostile mob that targets someone else or no one.
        List<Enemy> nearbyEnemies = serverLevel.m_6443_(Mob.class, searchBox, 
                mob -> mob instanceof Enemy && mob.m_6084_() && mob.m_5448_() == player)
            .stream()
            .map(entity -> (Enemy) entity)
            .toList();

        // No match means nothing is consumed, and the rejection holder is returned with the stack
        // intact.
        if (nearbyEnemies.isEmpty()) {
            player.m_5661_(
                    Component.m_237115_("item.destructive_moon.scorching_eye.no_targets"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        int burnedCount = 0;
        for (Enemy enemy : nearbyEnemies) {
            // Every entry came from a Mob query, and Mob extends LivingEntity, so this check
            // passes for each entry and burnedCount ends equal to the list size.
            if (enemy instanceof LivingEntity livingEntity) {
                livingEntity.m_7311_(BURN_DURATION_TICKS);
                burnedCount++;
            }
        }

        // The decrement comes after the burning, and only when the player's f_35937_ flag is
        // false.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11928_, SoundSource.PLAYERS, 1.0F, 0.6F);

        // burnedCount fills the success message; three targeting mobs, for example, give 3.
        player.m_5661_(
                Component.m_237110_("item.destructive_moon.scorching_eye.success", burnedCount), true);

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.m_237115_("item.destructive_moon.scorching_eye.tooltip"));
        super.m_7373_(stack, level, tooltipComponents, tooltipFlag);
    }
}
