// Stand-in for Minecraft 1.20.1's PathNavigation: grid A* over standable cells (walk, step up one, drop up to
// three, climb ladders), then follows the path through the move control. It never digs or builds.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    /**
     * A fixed node budget, while Minecraft scales its search limit with the mob's follow range.
     */
    private static final int MAX_VISITED = 2000;
    protected final Mob f_26494_;
    protected final Level f_26495_;
    @Nullable
    protected Path f_26496_;
    protected double f_26497_;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /**
     * Plans with accuracy 0, while Minecraft's moveTo for an entity or a point asks for accuracy
     * 1.
     */
    public boolean m_5624_(Entity entity, double speed) {
        return m_26536_(m_6570_(entity, 0), speed);
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 0), speed);
    }

    /**
     * Returns true even for a path that is already done or has no nodes, while Minecraft returns
     * false then.
     */
    public boolean m_26536_(@Nullable Path path, double speed) {
        if (path == null) {
            this.f_26496_ = null;
            return false;
        }
        this.f_26496_ = path;
        this.f_26497_ = speed;
        return true;
    }

    @Nullable
    public Path m_6570_(Entity entity, int accuracy) {
        return m_7864_(entity.m_20183_(), accuracy);
    }

    @Nullable
    public Path m_26570_() {
        return f_26496_;
    }

    public boolean m_26571_() {
        return f_26496_ == null || f_26496_.m_77392_();
    }

    public boolean m_26572_() {
        return !m_26571_();
    }

    public void m_26573_() {
        this.f_26496_ = null;
    }

    /** Whether a mob can stand with its feet in the cell. */
    public boolean standable(BlockPos feet) {
        return passable(feet) && passable(feet.m_7494_())
                && (!passable(feet.m_7495_()) || f_26495_.m_8055_(feet).isClimbable() || f_26495_.m_8055_(feet.m_7495_()).isClimbable());
    }

    private boolean passable(BlockPos pos) {
        return !f_26495_.m_151570_(pos) && f_26495_.m_8055_(pos).isPassable(f_26495_, pos);
    }

    /** A* from the mob's cell to the target, bounded by a node budget; a partial path to the closest cell when it
     *  cannot be reached within it. */
    @Nullable
    public Path m_7864_(BlockPos target, int accuracy) {
        BlockPos start = f_26494_.m_20183_();
        if (!standable(start) && standable(start.m_7494_())) {
            start = start.m_7494_();
        }
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Double> cost = new HashMap<>();
        PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> Double.compare((double) a[1], (double) b[1]));
        cost.put(start, 0.0);
        open.add(new Object[]{start, h(start, target)});
        BlockPos best = start;
        int visited = 0;
        while (!open.isEmpty() && visited++ < MAX_VISITED) {
            BlockPos cur = (BlockPos) open.poll()[0];
            if (h(cur, target) < h(best, target)) {
                best = cur;
            }
            if (cur.m_123333_(target) <= accuracy) {
                best = cur;
                break;
            }
            for (BlockPos next : neighbours(cur)) {
                double c = cost.get(cur) + 1.0 + Math.abs(next.m_123342_() - cur.m_123342_()) * 0.5;
                if (c < cost.getOrDefault(next, Double.MAX_VALUE)) {
                    cost.put(next, c);
                    cameFrom.put(next, cur);
                    open.add(new Object[]{next, c + h(next, target)});
                }
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (BlockPos p = best; p != null; p = cameFrom.get(p)) {
            nodes.add(new Node(p.m_123341_(), p.m_123342_(), p.m_123343_()));
        }
        Collections.reverse(nodes);
        Path path = new Path(nodes);
        if (nodes.size() > 1) {
            path.m_77374_();
        }
        return path;
    }

    private static double h(BlockPos a, BlockPos b) {
        return Math.sqrt(a.m_123331_(b));
    }

    /**
     * Considers only walk, step, drop and ladder moves; Minecraft's walk evaluator also weighs
     * water, doors, fences and dangerous blocks by path type.
     */
    private List<BlockPos> neighbours(BlockPos cur) {
        List<BlockPos> out = new ArrayList<>();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos side = cur.m_121945_(d);
            if (standable(side)) {
                out.add(side);
            } else if (passable(cur.m_6630_(2)) && standable(side.m_7494_())) {
                out.add(side.m_7494_());
            } else if (passable(side) && passable(side.m_7494_())) {
                // Drops at most three blocks, while Minecraft's limit comes from the mob's safe
                // fall distance, which can be larger while it has a target.
                for (int drop = 1; drop <= 3; drop++) {
                    if (standable(side.m_6625_(drop))) {
                        out.add(side.m_6625_(drop));
                        break;
                    }
                    if (!passable(side.m_6625_(drop))) {
                        break;
                    }
                }
            }
        }
        if (f_26495_.m_8055_(cur).isClimbable() && standable(cur.m_7494_())) {
            out.add(cur.m_7494_());
        }
        if (f_26495_.m_8055_(cur.m_7495_()).isClimbable() && standable(cur.m_7495_())) {
            out.add(cur.m_7495_());
        }
        return out;
    }

    public void tick() {
        if (m_26571_()) {
            return;
        }
        Node node = f_26496_.m_77375_(f_26496_.m_77399_());
        double dx = node.f_77271_ + 0.5 - f_26494_.m_20185_();
        double dz = node.f_77273_ + 0.5 - f_26494_.m_20189_();
        double dy = node.f_77272_ - f_26494_.m_20186_();
        // Advances once within about 0.32 blocks horizontally, the square root of 0.1; Minecraft
        // uses a width-based waypoint distance and also detects being stuck.
        if (dx * dx + dz * dz < 0.1 && Math.abs(dy) < 1.0) {
            f_26496_.m_77374_();
            if (m_26571_()) {
                return;
            }
            node = f_26496_.m_77375_(f_26496_.m_77399_());
        }
        f_26494_.m_21566_().m_6849_(node.f_77271_ + 0.5, node.f_77272_, node.f_77273_ + 0.5, f_26497_);
    }
}
