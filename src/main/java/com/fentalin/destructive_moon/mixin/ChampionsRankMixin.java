/*
 * Adds an extra Champions rank at tier 6 after the rank table is built, unless a rank already
 * holds that tier. The injected method runs at the tail of buildRanks, so it sees the finished
 * RANKS map, and that method's own writes are already done by the time this entry is added.
 */
package com.fentalin.destructive_moon.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.util.Tuple;
import net.minecraft.world.effect.MobEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.champions.api.affix.IAffix;
import top.theillusivec4.champions.common.rank.Rank;
import top.theillusivec4.champions.common.rank.RankManager;

/**
 * 修改 Champions 的 RankManager.buildRanks()
 *  - 在末尾注入血月层级
 */
@Mixin(value = RankManager.class, remap = false)
public class ChampionsRankMixin {

    /**
     * Bound to RankManager's static TreeMap keyed by tier, so writing here changes the same map
     * Champions reads ranks from.
     */
    @Shadow
    private static TreeMap<Integer, Rank> RANKS;

    /**
     * 在 buildRanks 末尾注入“血月层级”的定义。
     * 如果该层级已经存在，则跳过，避免覆盖。
     */
    @Inject(method = "buildRanks", at = @At("TAIL"), remap = false)
    private static void destructivemoon$injectBloodMoonRank(CallbackInfo ci) {
        // 血月层级占用的 tier
        int tier = 6;

        // 如果已经注册了同 tier，就跳过（避免覆盖别人的配置）
        if (RANKS.containsKey(tier)) {
            System.out.println("[Destructive Moon] 血月层级已存在，跳过 Mixin 注入");
            return;
        }

        int numAffixes = 3;
        int growthFactor = 10;
        int weight = 0;
        // 显示颜色
        String colorHex = "#FF0000";

        // effects 与预设词缀均为空
        List<Tuple<Holder<MobEffect>, Integer>> effects = new ArrayList<>();
        // Empty lists rather than null are passed for both effects and preset affixes.
        List<IAffix> presetAffixes = new ArrayList<>();

        // Arguments follow the Rank constructor's order: tier, numAffixes, growthFactor, weight,
        // color, effects, presetAffixes. The three int values sit next to each other, so swapping
        // them would still compile.
        Rank bloodMoonRank = new Rank(
                tier,
                numAffixes,
                growthFactor,
                weight,
                colorHex,
                effects,
                presetAffixes
        );

        // Reached only when tier 6 was absent, so a rank that Champions already built at that tier
        // is never replaced.
        RANKS.put(tier, bloodMoonRank);
        System.out.println("[Destructive Moon] 血月层级通过 Mixin 注入成功！(tier=" + tier + ")");
    }
}
