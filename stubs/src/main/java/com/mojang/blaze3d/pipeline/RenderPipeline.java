// Stand-in for Minecraft's RenderPipeline (not the real class): only its name; nothing renders.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
