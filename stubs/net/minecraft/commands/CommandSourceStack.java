// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command, with their permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return player != null ? player.m_284548_() : server.m_129783_();
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * The broadcast flag is ignored and the message reaches only this source, whereas Minecraft
     * also relays it to operators when the flag is set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        m_81352_(message.get());
    }

    public void m_81352_(Component message) {
        if (player != null) {
            player.m_213846_(message);
        } else {
            server.console(message.getString());
        }
    }
}
