// Stand-in for Minecraft's PoseStack: a real stack of joml matrices (push, pop, translate, scale, rotate).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>(java.util.List.of(new Pose(new Matrix4f())));

    public void m_252880_(float x, float y, float z) { m_85850_().pose.translate(x, y, z); } // translate
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); } // translate
    public void m_85841_(float x, float y, float z) { m_85850_().pose.scale(x, y, z); } // scale
    public void m_252781_(Quaternionf q) { m_85850_().pose.rotate(q); } // mulPose
    public void m_85836_() { poseStack.addLast(new Pose(new Matrix4f(m_85850_().pose))); } // pushPose

    public void m_85849_() { // popPose
        // Vanilla's popPose has no such check and can empty the stack; here popping the base pose
        // throws.
        if (poseStack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poseStack.removeLast();
    }

    public Pose m_85850_() { return poseStack.getLast(); } // last

    public static final class Pose {
        final Matrix4f pose;
        Pose(Matrix4f pose) { this.pose = pose; }
        public Matrix4f m_252922_() { return pose; } // pose
    }
}
