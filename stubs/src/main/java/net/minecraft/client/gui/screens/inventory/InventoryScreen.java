// Stand-in for Minecraft's InventoryScreen (not the real class): the entity drawn is printed.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Player;

public final class InventoryScreen {
    private InventoryScreen() {
    }

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
                                                            int size, float yOffset, float mouseX, float mouseY, Player entity) {
        System.out.printf("entity %s %d,%d %dx%d size %d%n", entity.getName().getString(), x0, y0, x1 - x0, y1 - y0, size);
    }
}
