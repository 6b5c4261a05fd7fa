// Stand-in for Minecraft's ClientPacketListener (not the real class): the connection to a server
// and the players online there.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;

public class ClientPacketListener {
    private final List<PlayerInfo> onlinePlayers;

    public ClientPacketListener(List<PlayerInfo> onlinePlayers) {
        this.onlinePlayers = List.copyOf(onlinePlayers);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return onlinePlayers;
    }
}
