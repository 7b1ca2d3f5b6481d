// Stand-in for Minecraft's RenderCall: a deferred render-thread task.
package com.mojang.blaze3d.systems;

public interface RenderCall {
    void execute();
}
