/*
 * Prepends a tier tag to the sender name that ChatType.Bound.name returns, so chat messages show
 * the sender's tier, and the rendered name text is used as the lookup nickname.
 */
package tortera.es.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import tortera.es.client.nametag.NameTagManager;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ChatType.Bound.class)
public class ChatTypeBoundMixin {

    @ModifyReturnValue(method = "name", at = @At("RETURN"))
    private Component addTierToSenderName(Component original) {
        if (original == null) return null;
        // getString flattens the component to plain text, so any decoration in the shown name
        // becomes part of the lookup key.
        String nickname = original.getString();
        if (nickname.isBlank()) return original;
        return NameTagManager.getDisplayNameWithTier(nickname, original);
    }
}
