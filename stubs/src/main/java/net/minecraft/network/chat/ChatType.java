// Stand-in for Minecraft's ChatType (not the real class): a chat line's bound sender name.
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {
    }

    public record Bound(Component name) {
    }
}
