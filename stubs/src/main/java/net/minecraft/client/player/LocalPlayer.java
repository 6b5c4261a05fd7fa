// Stand-in for Minecraft's LocalPlayer (not the real class): the player at this client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(GameProfile profile) {
        super(profile);
    }
}
