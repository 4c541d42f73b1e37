// Stand-in for Apotheosis' SocketedGems: the gems socketed in one item.
package dev.shadowsoffire.apotheosis.adventure.socket;

import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance;
import java.util.List;
import java.util.stream.Stream;

public record SocketedGems(List<GemInstance> gems) {
    public Stream<GemInstance> streamValidGems() {
        return gems.stream().filter(GemInstance::isValid);
    }
}
