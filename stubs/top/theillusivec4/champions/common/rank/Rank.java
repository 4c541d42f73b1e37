// Stand-in for Champions' Rank: one champion tier with its affix count, growth factor, weight, colour and presets.
package top.theillusivec4.champions.common.rank;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.util.Tuple;
import net.minecraft.world.effect.MobEffect;
import top.theillusivec4.champions.api.affix.IAffix;

public class Rank {
    private final int tier;
    private final int numAffixes;
    private final int growthFactor;
    private final int weight;
    private final String color;
    private final List<Tuple<Holder<MobEffect>, Integer>> effects;
    private final List<IAffix> presetAffixes;

    public Rank(int tier, int numAffixes, int growthFactor, int weight, String color,
                List<Tuple<Holder<MobEffect>, Integer>> effects, List<IAffix> presetAffixes) {
        this.tier = tier;
        this.numAffixes = numAffixes;
        this.growthFactor = growthFactor;
        this.weight = weight;
        this.color = color;
        this.effects = List.copyOf(effects);
        this.presetAffixes = List.copyOf(presetAffixes);
    }

    public int getTier() {
        return tier;
    }

    public int getNumAffixes() {
        return numAffixes;
    }

    public int getGrowthFactor() {
        return growthFactor;
    }

    /** Display colour as "#RRGGBB". */
    public String getDefaultColor() {
        return color;
    }
}
