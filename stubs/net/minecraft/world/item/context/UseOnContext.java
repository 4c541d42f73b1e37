// Stand-in for Minecraft 1.20.1's UseOnContext: a right-click of an item on a block face.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
    @Nullable
    private final Player player;
    private final BlockPos clicked;
    private final Direction face;
    private final Level level;
    private final ItemStack stack;

    /**
     * The location is dropped; Minecraft keeps the click point from its hit result.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockPos clicked, Direction face, Vec3 location) {
        this.player = player;
        this.clicked = clicked;
        this.face = face;
        this.level = player.m_9236_();
        this.stack = player.m_21120_(hand);
    }

    protected UseOnContext(UseOnContext other) {
        this.player = other.player;
        this.clicked = other.clicked;
        this.face = other.face;
        this.level = other.level;
        this.stack = other.stack;
    }

    public BlockPos m_8083_() {
        return clicked;
    }

    public Direction m_43719_() {
        return face;
    }

    public Level m_43725_() {
        return level;
    }

    @Nullable
    public Player m_43723_() {
        return player;
    }

    public ItemStack stack() {
        return stack;
    }
}
