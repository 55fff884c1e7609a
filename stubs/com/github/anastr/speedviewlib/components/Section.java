// Stand-in for speedviewlib's components.Section (1.5.0): one coloured band of a gauge, ending at
// speedOffset, a fraction 0..1 of the gauge's range.
package com.github.anastr.speedviewlib.components;

public class Section {
    private final float speedOffset;
    private final int color;

    public Section(float speedOffset, int color) {
        if (speedOffset < 0f || speedOffset > 1f) {
            throw new IllegalArgumentException("speedOffset must be between 0 and 1: " + speedOffset);
        }
        this.speedOffset = speedOffset;
        this.color = color;
    }

    public float getSpeedOffset() {
        return speedOffset;
    }

    public int getColor() {
        return color;
    }
}
