/*
 * Wraps Player.getDisplayName so that the name shown for a player entity carries the tier tag from
 * NameTagManager, keyed by the player's plain name.
 */
package tortera.es.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import tortera.es.client.nametag.NameTagManager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Player.class)
public class PlayerMixin {

    @Unique
    private Player self() {
        return (Player) (Object) this;
    }

    @ModifyReturnValue(method = "getDisplayName", at = @At("RETURN"))
    private Component addTier(Component original) {
        if (original == null) return null;
        return NameTagManager.getDisplayNameWithTier(self(), original);
    }
}
