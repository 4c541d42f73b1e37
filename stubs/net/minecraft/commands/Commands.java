// Stand-in for Minecraft 1.20.1's Commands: node builders, and the host commands players start jobs with
// (/time set, /summon, /give, /use, /setblock, /tp, /stop).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    private static RequiredArgumentBuilder<CommandSourceStack, Double> coord(String name) {
        return m_82129_(name, DoubleArgumentType.doubleArg());
    }

    private static double d(CommandContext<CommandSourceStack> c, String name) {
        return DoubleArgumentType.getDouble(c, name);
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c) {
        return BlockPos.m_274561_(d(c, "x"), d(c, "y"), d(c, "z"));
    }

    private static void say(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().m_288197_(() -> Component.m_237113_(text), false);
    }

    private static ResourceLocation id(CommandContext<CommandSourceStack> c, String name) {
        return new ResourceLocation(StringArgumentType.getString(c, name));
    }

    /**
     * /give and /tp act only on the player who runs them, unlike Minecraft's versions, which take
     * target selectors, and /use has no Minecraft counterpart.
     */
    public static void registerHostCommands(CommandDispatcher<CommandSourceStack> d) {
        d.register(m_82127_("time").requires(s -> s.m_6761_(2)).then(m_82127_("set")
                .then(m_82129_("time", IntegerArgumentType.integer(0)).executes(c -> {
                    int time = IntegerArgumentType.getInteger(c, "time");
                    c.getSource().m_81377_().m_129785_().forEach(l -> l.m_8615_(time));
                    say(c, "Set the time to " + time);
                    return time;
                }))));
        d.register(m_82127_("summon").requires(s -> s.m_6761_(2)).then(m_82129_("entity", StringArgumentType.word())
                .then(coord("x").then(coord("y").then(coord("z").executes(c -> summon(c)))))));
        d.register(m_82127_("give").requires(s -> s.m_6761_(2)).then(m_82129_("item", StringArgumentType.word())
                .executes(c -> give(c, 1))
                .then(m_82129_("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"))))));
        d.register(m_82127_("use").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            say(c, "Used " + p.m_21120_(InteractionHand.MAIN_HAND).m_41720_() + ": " + p.useItem(InteractionHand.MAIN_HAND));
            return 1;
        }).then(coord("x").then(coord("y").then(coord("z").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            say(c, "Used " + p.m_21120_(InteractionHand.MAIN_HAND).m_41720_() + " on " + pos(c).m_123341_() + " "
                    + pos(c).m_123342_() + " " + pos(c).m_123343_() + ": " + p.useItemOn(InteractionHand.MAIN_HAND, pos(c)));
            return 1;
        })))));
        d.register(m_82127_("setblock").requires(s -> s.m_6761_(2)).then(coord("x").then(coord("y").then(coord("z")
                .then(m_82129_("block", StringArgumentType.word()).executes(c -> {
                    Block block = ForgeRegistries.BLOCKS.getValue(id(c, "block"));
                    if (block == null) {
                        throw new CommandSyntaxException("Unknown block " + id(c, "block"));
                    }
                    c.getSource().m_81372_().m_7731_(pos(c), block.m_49966_(), 3);
                    say(c, "Changed the block");
                    return 1;
                }))))));
        d.register(m_82127_("tp").requires(s -> s.m_6761_(2)).then(coord("x").then(coord("y").then(coord("z").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            EntityTeleportEvent.TeleportCommand event = new EntityTeleportEvent.TeleportCommand(p, d(c, "x"), d(c, "y"), d(c, "z"));
            if (MinecraftForge.EVENT_BUS.post(event)) {
                say(c, "Teleport cancelled");
                return 0;
            }
            p.m_264318_(p.m_284548_(), event.getTargetX(), event.getTargetY(), event.getTargetZ(), java.util.Set.of(),
                    p.m_146908_(), p.m_146909_());
            say(c, "Teleported " + p.getPlayerName() + " to " + event.getTargetX() + ", " + event.getTargetY() + ", " + event.getTargetZ());
            return 1;
        })))));
        d.register(m_82127_("stop").requires(s -> s.m_6761_(4)).executes(c -> {
            say(c, "Stopping the server");
            c.getSource().m_81377_().stop();
            return 1;
        }));
    }

    private static int summon(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id(c, "entity"));
        ServerLevel level = c.getSource().m_81372_();
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) {
            throw new CommandSyntaxException("Unable to summon entity " + id(c, "entity"));
        }
        entity.m_7678_(d(c, "x"), d(c, "y"), d(c, "z"), 0, 0);
        if (entity instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(pos(c)), MobSpawnType.COMMAND, null, null);
        }
        if (!level.m_7967_(entity)) {
            throw new CommandSyntaxException("Unable to summon entity " + id(c, "entity"));
        }
        say(c, "Summoned new " + entity.m_7755_().getString());
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        Item item = ForgeRegistries.ITEMS.getValue(id(c, "item"));
        if (item == null) {
            throw new CommandSyntaxException("Unknown item " + id(c, "item"));
        }
        ServerPlayer p = c.getSource().m_81375_();
        // Replaces whatever the main hand holds instead of adding the stack to the inventory as
        // Minecraft's /give does.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        say(c, "Gave " + count + " [" + new ItemStack(item).m_41786_().getString() + "] to " + p.getPlayerName());
        return 1;
    }
}
