// Stand-in for Minecraft's Axis: a rotation axis that builds joml quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad); // ZP

    Quaternionf m_252961_(float radians); // rotation
}
