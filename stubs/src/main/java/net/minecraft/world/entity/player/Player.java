// Stand-in for Minecraft's Player (not the real class): a named player whose display name is its name.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;

public class Player {
    private final GameProfile profile;

    public Player(GameProfile profile) {
        this.profile = profile;
    }

    public Component getName() {
        return Component.literal(profile.name());
    }

    public Component getDisplayName() {
        return getName().copy();
    }
}
