/*
 * Adds the tier tag to names in the player tab list by changing the result of getNameForDisplay.
 */
package tortera.es.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import tortera.es.client.nametag.NameTagManager;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(PlayerTabOverlay.class)
public class PlayerTabOverlayMixin {

    @ModifyReturnValue(method = "getNameForDisplay", at = @At("RETURN"))
    private Component addTierToTabName(Component original, PlayerInfo playerInfo) {
        if (original == null) return null;
        // The key comes from the profile name rather than from the text of original, so a
        // server-set tab name does not change which player is looked up. The PlayerInfo argument
        // is captured from the target method.
        String nickname = playerInfo.getProfile().name();
        return NameTagManager.getDisplayNameWithTier(nickname, original);
    }
}
