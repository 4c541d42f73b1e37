// Stand-in for Minecraft 1.20.1's Path: the nodes to walk and the next one.
package net.minecraft.world.level.pathfinder;

import java.util.List;

public class Path {
    private final List<Node> nodes;
    private int nextNodeIndex;

    public Path(List<Node> nodes) {
        this.nodes = nodes;
    }

    public int m_77399_() {
        return nextNodeIndex;
    }

    public void m_77374_() {
        nextNodeIndex++;
    }

    public int m_77398_() {
        return nodes.size();
    }

    public Node m_77375_(int index) {
        return nodes.get(index);
    }

    public boolean m_77392_() {
        return nextNodeIndex >= nodes.size();
    }
}
