// Stand-in for YACL's generated config GUI (not the real class): one button per @AutoGen field,
// labelled with its name and value. A @TickBox toggles, an @EnumCycler steps through its enum, a
// @ColorField shows the colour and cannot be edited here; Done saves and returns to the parent.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.autogen.AutoGen;
import dev.isxander.yacl3.config.v2.api.autogen.EnumCycler;
import dev.isxander.yacl3.config.v2.api.autogen.TickBox;

import java.awt.Color;
import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class YetAnotherConfigLib {
    private final ConfigClassHandler<?> config;

    public YetAnotherConfigLib(ConfigClassHandler<?> config) {
        this.config = config;
    }

    public Screen generateScreen(Screen parent) {
        Minecraft mc = Minecraft.getInstance();
        return new Screen(mc, mc.font, Component.literal(config.id().toString())) {
            @Override
            protected void init() {
                int y = 30;
                for (Field field : config.configClass().getFields()) {
                    if (!field.isAnnotationPresent(AutoGen.class)) continue;
                    Button button = addRenderableWidget(Button.builder(label(field), b -> {
                        step(field);
                        b.setMessage(label(field));
                    }).bounds(width / 2 - 100, y, 200, 20).build());
                    // Only tick boxes and enum cyclers respond here. A @ColorField is shown but
                    // its button is inactive, while YACL's generated screen lets the colour be
                    // edited.
                    button.active = field.isAnnotationPresent(TickBox.class) || field.isAnnotationPresent(EnumCycler.class);
                    y += 22;
                }
                addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                        .bounds(width / 2 - 100, y + 4, 200, 20).build());
            }

            @Override
            public void onClose() {
                config.save();
                minecraft.setScreen(parent);
            }
        };
    }

    private Object get(Field field) {
        try {
            return field.get(config.instance());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Component label(Field field) {
        Object value = get(field);
        String shown = value instanceof Color c ? String.format("#%06X", c.getRGB() & 0xFFFFFF) : String.valueOf(value);
        return Component.literal(field.getName() + ": " + shown);
    }

    private void step(Field field) {
        Object value = get(field);
        Object next = value;
        if (field.isAnnotationPresent(TickBox.class)) {
            next = !(Boolean) value;
        } else if (field.isAnnotationPresent(EnumCycler.class)) {
            Object[] constants = field.getType().getEnumConstants();
            next = constants[(((Enum<?>) value).ordinal() + 1) % constants.length];
        }
        try {
            field.set(config.instance(), next);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
