// Stand-in for Minecraft 1.20.1's PlayerTeam: a scoreboard team with colour and members.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Drops the constructor's name, which Minecraft's PlayerTeam keeps and returns.
 */
public class PlayerTeam {
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean seeFriendlyInvisibles;

    public PlayerTeam(String name) {
    }

    public void m_83351_(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting m_7414_() {
        return color;
    }

    public void m_83355_(boolean value) {
        this.seeFriendlyInvisibles = value;
    }

    public Set<String> m_6809_() {
        return players;
    }
}
