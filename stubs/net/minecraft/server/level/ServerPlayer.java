// Stand-in for Minecraft 1.20.1's ServerPlayer: a connected player; its messages print on the server console.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private int permissionLevel;
    private PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /** The player's advancements, listening since the server added the player. */
    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public void setAdvancements(PlayerAdvancements advancements) {
        this.advancements = advancements;
    }

    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        super.m_5661_(message, actionBar);
        f_8924_.console((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** Right-click with the item in the hand: the item's use, its returned stack, and the item cooldowns. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        ItemStack after = result.m_19095_();
        m_21008_(hand, after.m_41619_() ? ItemStack.f_41583_ : after);
        return result.m_19089_();
    }

    /** Right-click on the top face of a block with the item in the hand. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_36335_().m_41519_(stack.m_41720_())) {
            return InteractionResult.PASS;
        }
        InteractionResult result = stack.m_41720_().m_6225_(new UseOnContext(this, hand, pos, Direction.UP,
                new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5)));
        if (stack.m_41619_()) {
            m_21008_(hand, ItemStack.f_41583_);
        }
        return result;
    }

    /** A melee hit on the entity, as this player, for the attack damage attribute. */
    public boolean attack(Entity target) {
        return target instanceof LivingEntity living
                && living.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** Moves the player to another level and posts the dimension change. */
    public void changeDimension(ServerLevel target, double x, double y, double z) {
        ResourceKey<Level> from = m_9236_().m_46472_();
        m_264318_(target, x, y, z, java.util.Set.of(), m_146908_(), m_146909_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from));
    }
}
