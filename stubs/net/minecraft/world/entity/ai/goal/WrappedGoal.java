// Stand-in for Minecraft 1.20.1's WrappedGoal: a goal with its priority and running state.
package net.minecraft.world.entity.ai.goal;

/**
 * Unlike the game's WrappedGoal, this class does not extend Goal or forward its other calls.
 */
public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public int m_26012_() {
        return priority;
    }

    public Goal m_26015_() {
        return goal;
    }

    public boolean m_7620_() {
        return running;
    }

    public boolean canBeReplacedBy(WrappedGoal other) {
        return goal.m_6767_() && other.priority < priority;
    }

    public void start() {
        if (!running) {
            running = true;
            goal.m_8056_();
        }
    }

    public void stop() {
        if (running) {
            running = false;
            goal.m_8041_();
        }
    }
}
