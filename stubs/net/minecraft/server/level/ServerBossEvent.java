// Stand-in for Minecraft 1.20.1's ServerBossEvent: a boss bar shown to chosen players; showing it to a player or
// removing it from one, hiding it, and each change of its title or colour, prints for the players who see it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public ServerBossEvent m_7003_(boolean darkenScreen) {
        this.f_18844_ = darkenScreen;
        return this;
    }

    public ServerBossEvent m_7005_(boolean playMusic) {
        this.f_18845_ = playMusic;
        return this;
    }

    public ServerBossEvent m_7006_(boolean createFog) {
        this.f_18846_ = createFog;
        return this;
    }

    public void m_6543_(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            show("shown");
        }
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) {
            show("removed", List.of(player));
        }
    }

    public void m_7706_() {
        show("removed", players);
        players.clear();
    }

    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableList(players);
    }

    public void m_8321_(boolean visible) {
        if (!visible) {
            show("hidden");
        }
        // Becoming visible again prints nothing here, whereas Minecraft sends the bar to every
        // player in its list.
        this.visible = visible;
    }

    public void m_142711_(float progress) {
        // A progress change prints nothing in this stub, unlike Minecraft, which sends the new
        // progress to each viewer.
        if (progress != f_146638_) {
            this.f_146638_ = progress;
        }
    }

    public void m_6451_(BossBarColor color) {
        if (color != f_18842_) {
            this.f_18842_ = color;
            show("colour");
        }
    }

    public void m_6456_(Component name) {
        if (!name.getString().equals(f_18840_.getString())) {
            this.f_18840_ = name;
            show("title");
        }
    }

    private void show(String change) {
        show(change, players);
    }

    private void show(String change, List<ServerPlayer> to) {
        if (visible) {
            for (ServerPlayer p : to) {
                p.f_8924_.console("[boss bar for " + p.getPlayerName() + ", " + change + "] " + f_18840_.getString()
                        + " (" + f_18842_ + ", " + Math.round(f_146638_ * 100) + "%)");
            }
        }
    }
}
