// Stand-in for Minecraft's HUD (not the real class): the action-bar message is printed when set.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    public void setOverlayMessage(Component message, boolean animateColor) {
        System.out.println("action bar: " + message.getString());
    }
}
