// Stand-in for Minecraft 1.20.1's Scoreboard: teams and which team each member is in.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable
    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public boolean m_6546_(String member, PlayerTeam team) {
        if (teamsByPlayer.get(member) != null) {
            m_83495_(member);
        }
        teamsByPlayer.put(member, team);
        return team.m_6809_().add(member);
    }

    public boolean m_83495_(String member) {
        PlayerTeam team = teamsByPlayer.remove(member);
        return team != null && team.m_6809_().remove(member);
    }

    @Nullable
    public PlayerTeam m_83500_(String member) {
        return teamsByPlayer.get(member);
    }
}
