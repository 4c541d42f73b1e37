// Stand-in for Minecraft 1.20.1's Player: game mode, abilities, messages, held items and cooldowns.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;
    private GameType gameMode = GameType.SURVIVAL;
    /** Messages shown to the player: the text, and whether it went to the action bar. */
    public final List<Message> messages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22286_);
    }

    public String getPlayerName() {
        return name;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /**
     * Sets only two ability flags, while Minecraft's game-mode change also updates flight
     * permissions.
     */
    public void setGameMode(GameType mode) {
        this.gameMode = mode;
        abilities.f_35937_ = mode == GameType.CREATIVE;
        abilities.f_35934_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
    }

    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Blocks every source while the flag is set; Minecraft still lets sources tagged to bypass
        // invulnerability through.
        return abilities.f_35934_;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public float m_36336_() {
        return (float) m_21133_(Attributes.f_22286_);
    }

    /**
     * Records the message, while Minecraft's base Player ignores it and its server player sends it
     * to the client.
     */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(new Message(message.getString(), actionBar));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.tick();
    }

    public record Message(String text, boolean actionBar) {
    }
}
