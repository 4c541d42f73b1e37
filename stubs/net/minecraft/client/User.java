// Stand-in for Minecraft 1.20.1's User: the signed-in client user (here only a name; no sign-in service).
package net.minecraft.client;

public record User(String name) {
    public String m_92546_() {
        return name;
    }
}
