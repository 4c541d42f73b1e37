// Stand-in for Enhanced Celestials' LunarEvent: a kind of moon, with the weight the forecast rolls it by.
package dev.corgitaco.enhancedcelestials.api.lunarevent;

public class LunarEvent {
    private final int weight;

    public LunarEvent(int weight) {
        this.weight = weight;
    }

    public int weight() {
        return weight;
    }
}
