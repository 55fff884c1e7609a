/*
 * Draws a slider thumb as stacked filled circles, adding a fading halo and an inner focus disc
 * while it is pressed, and places its text label beside the thumb on the side chosen at
 * construction. Both draw calls share one Paint, so each sets the color filter and color it needs
 * before drawing, and the halo clears its shader afterwards. When the slider is disabled, the
 * Paint draws through a zero-saturation filter, so the thumb and label come out gray. Hit testing
 * uses a fixed square around the thumb center that is much larger than the drawn circle.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.norberex.serf.R;
import shared.lib.util.device.Analytics;

public class CircleThumbPainter implements ThumbPainter {
	public enum Side {
		TOP_OR_RIGHT,
		BOTTOM_OR_LEFT
	}
	
	/**
	 * Space in pixels between the thumb edge and its label, computed once for the class.
	 */
	private static final int gap = (int)Analytics.dpToPx(4);
	private final Side side;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int thumbRadius;
	private int haloRadius;
	private int ringWidth;
	private int foreColor;
	private int backColor;
	/**
	 * Zero saturation maps each color to a gray; drawThumb and drawLabel put it on the paint only
	 * when the slider is disabled.
	 */
	private ColorMatrixColorFilter grayFilter;
	private int hitRadius;
	private int focusColor;
	
	public CircleThumbPainter(int foreColor, int backColor, int pressedColor, Side side) {
		this.paint.setStyle(Paint.Style.FILL);
		
		this.foreColor = foreColor;
		this.backColor = backColor;
		this.focusColor = pressedColor;
		this.side = side;
		
		ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        
        this.grayFilter = new ColorMatrixColorFilter(matrix);
		
		// init floating sizes
		paint.setTextSize(Analytics.spToPx(16));
		this.hitRadius = (int)Analytics.dpToPx(30);
		this.thumbRadius = (int)Analytics.dpToPx(11);
		// The halo reaches 6dp beyond the thumb edge.
		this.haloRadius = thumbRadius + (int)Analytics.dpToPx(6);
		this.ringWidth = (int)Analytics.dpToPx(2);
	}
	
	public static CircleThumbPainter createDefault(Context context) {
		// Puts the label below a horizontal slider's thumb or left of a vertical slider's thumb.
		return create(context, Side.BOTTOM_OR_LEFT);
	}
	
	/**
	 * Writes the measured text box into the thumb's shared bounds Rect, then moves it so its top
	 * value is the text baseline. Setting bottom to 0 keeps only the part above the baseline, so
	 * height() is the ascent. Example, horizontal slider, bottom side: y 100, ascent 20,
	 * thumbRadius 22 and gap 8 give baseline 150, so the text spans 130 to 150, 8 pixels below the
	 * thumb edge at 122.
	 */
	@Override
	public void drawLabel(Canvas canvas, Thumb thumb, boolean enabled) {
		// don't draw label when there isn't any text
		if(thumb.getLabel() == null) {
			return;
		}
		
		float x = thumb.getX();
		float y = thumb.getY();
		
		paint.setColorFilter(enabled ? null : grayFilter);
		// draw the label
		String label = thumb.getLabel();
		Rect bounds = thumb.getBounds();
		
		if(label != null) {
			paint.getTextBounds(label, 0, label.length(), bounds);
			bounds.bottom = 0;
			int left = 0, top = 0;
			if(this.side == Side.BOTTOM_OR_LEFT) {
				if(thumb.getOwner().getOrientation() == MultiSlider2.Orientation.Horizontal) {
					left = (int) (x - bounds.width() / 2);
					top = (int) (y + bounds.height() + thumbRadius + gap);
				} else {
					left = (int) (x - bounds.width() - thumbRadius - gap);
					// Adding half the ascent to y centers the text vertically on the thumb.
					top = (int) (y + bounds.height() / 2);
				}
			} else {
				if(thumb.getOwner().getOrientation() == MultiSlider2.Orientation.Horizontal) {
					left = (int) (x - bounds.width() / 2);
					top = (int) (y - thumbRadius - gap);
				} else {
					left = (int) (x + thumbRadius + gap);
					top = (int) (y + bounds.height() / 2);
				}
			}
			
			bounds.offsetTo(left, top);
			
			paint.setColor(foreColor);
			canvas.drawText(label, bounds.left, bounds.top, paint);
		}
	}
	
	/**
	 * The pressed color is read from the same resource as the fore color, so the inner focus disc
	 * matches the outer ring.
	 */
	public static CircleThumbPainter create(Context context, Side side) {
		Resources resources = context.getResources();
		return new CircleThumbPainter(
				resources.getColor(R.color.seekbar_default_fore),
				resources.getColor(R.color.seekbar_default_back),
				resources.getColor(R.color.seekbar_default_fore),
				side);
	}

	/**
	 * Paints up to three discs: foreColor at thumbRadius, then backColor 2dp smaller so a ring
	 * remains, then, when pressed, focusColor another 2dp smaller; with 11dp and 2dp the radii are
	 * 11, 9 and 7dp.
	 */
	@Override
	public void drawThumb(Canvas canvas, Thumb thumb, boolean enabled) {
		float x = thumb.getX();
		float y = thumb.getY();
		
		this.paint.setColorFilter(enabled ? null : this.grayFilter);
		
		// draw halo when pressed
		if(thumb.isPressed()) {
			// The gradient runs from foreColor to the same RGB with its alpha byte cleared, so the
			// halo fades to transparent at haloRadius.
			Shader shader = new RadialGradient(x, y, haloRadius, 
					foreColor, foreColor & 0x00FFFFFF, Shader.TileMode.CLAMP);
			this.paint.setShader(shader);
			canvas.drawCircle(x, y, haloRadius, this.paint);
			// remove shader
			this.paint.setShader(null);
		}
		
		paint.setColor(this.foreColor);
		canvas.drawCircle(x, y, thumbRadius, this.paint);

		paint.setColor(this.backColor);
		canvas.drawCircle(x, y, this.thumbRadius - ringWidth, this.paint);
		
		if(thumb.isPressed()) {
			paint.setColor(this.focusColor);
			canvas.drawCircle(x, y, this.thumbRadius - ringWidth * 2, this.paint);
		}
	}

	/**
	 * Tests a square with sides of 2 × hitRadius, not a circle, so touches near its corners also
	 * hit. With hitRadius 60px and the thumb at x 100, any x from 40 to 160 passes if y is also in
	 * range.
	 */
	@Override
	public boolean isHit(float x, float y, Thumb thumb) {
		float left = thumb.getX() - this.hitRadius;
		float right = thumb.getX() + this.hitRadius;
		float top = thumb.getY() - this.hitRadius;
		float bottom = thumb.getY() + this.hitRadius;
		return x >= left && x <= right && y >= top && y <= bottom;
	}

}
