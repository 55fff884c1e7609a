/*
 * Painting and hit-testing strategy that each Thumb delegates to.
 */
package com.norberex.ui.views;

import android.graphics.Canvas;

public interface ThumbPainter {
	void drawThumb(Canvas canvas, Thumb thumb, boolean enabled);
	void drawLabel(Canvas canvas, Thumb thumb, boolean enabled);
	boolean isHit(float x, float y, Thumb thumb);
}
