// Stand-in for Minecraft 1.20.1's GoalSelector: starts, ticks and stops goals by priority and flag locks.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        // Sorting by priority differs from Minecraft, whose selector keeps goals in the order they
        // were added, so start and tick order can differ.
        goals.sort((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_()));
    }

    public List<WrappedGoal> m_148105_() {
        return goals;
    }

    public void tick() {
        for (WrappedGoal w : goals) {
            if (w.m_7620_() && !w.m_26015_().m_8045_()) {
                w.stop();
            }
        }
        locks.entrySet().removeIf(e -> !e.getValue().m_7620_());
        for (WrappedGoal w : goals) {
            if (w.m_7620_()) {
                continue;
            }
            boolean free = w.m_26015_().m_7684_().stream()
                    .allMatch(f -> !locks.containsKey(f) || locks.get(f).canBeReplacedBy(w));
            if (free && w.m_26015_().m_8036_()) {
                for (Goal.Flag f : w.m_26015_().m_7684_()) {
                    WrappedGoal holder = locks.get(f);
                    if (holder != null) {
                        holder.stop();
                    }
                    locks.put(f, w);
                }
                w.start();
            }
        }
        for (WrappedGoal w : goals) {
            if (w.m_7620_()) {
                w.m_26015_().m_8037_();
            }
        }
    }
}
