// Stand-in for Mojang's PoseStack: a stack of affine transforms (JOML matrices) for GUI drawing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    /** pushPose: saves the current transform. */
    public void m_85836_() {
        stack.push(new Matrix4f(stack.peek()));
    }

    /** popPose: restores the transform saved by the matching push. */
    public void m_85849_() {
        // Popping the base transform throws here; Mojang's PoseStack removes it, so later calls
        // fail instead.
        if (stack.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    /** mulPose: applies a rotation. */
    public void m_252781_(Quaternionf rotation) {
        stack.peek().rotate(rotation);
    }

    /** The current transform (live). */
    public Matrix4f pose() {
        return stack.peek();
    }

    public boolean clear() {
        return stack.size() == 1;
    }
}
