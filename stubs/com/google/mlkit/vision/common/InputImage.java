/* Stand-in for ML Kit's input image: its size. */
package com.google.mlkit.vision.common;

public class InputImage {
    private final int width;
    private final int height;

    public InputImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
