// Stand-in for Minecraft's VertexConsumer: receives vertices (position through a matrix, colour).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z); // vertex
    VertexConsumer m_6122_(int r, int g, int b, int a); // color
    void m_5752_(); // endVertex

    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) { // vertex
        Vector3f v = matrix.transformPosition(new Vector3f(x, y, z));
        return m_5483_(v.x, v.y, v.z);
    }
}
