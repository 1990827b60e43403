// Stand-in for Mojang's Window: only the GUI-scaled size the host sets.
package com.mojang.blaze3d.platform;

public final class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;

    /**
     * Unlike the real Window, no GLFW window is created; only these two scaled sizes are stored.
     */
    public Window(int guiScaledWidth, int guiScaledHeight) {
        setGuiScaledSize(guiScaledWidth, guiScaledHeight);
    }

    /** getGuiScaledWidth */
    public int m_85445_() { return guiScaledWidth; }

    /** getGuiScaledHeight */
    public int m_85446_() { return guiScaledHeight; }

    public void setGuiScaledSize(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Window size must be positive: " + width + "x" + height);
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
