/*
 * Wraps another ThumbPainter and adds a ValueBox that shows the thumb's label and formatted value
 * above or below the thumb. Thumb drawing is delegated, and the inner painter's label is drawn
 * only when shown is set. The box rectangle is stored in the thumb's bounds, which the other
 * thumbs read to move their boxes aside and which also widens the hit area.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.norberex.ui.ValueFormatter;
import shared.lib.util.device.Analytics;

public class ValueLabelPainter implements ThumbPainter {
	public enum LabelPosition {
		Top,
		Bottom
	}
	
	protected final ThumbPainter thumbPainter;
	protected final ValueBox valueBox;
	private boolean shown;
	private LabelPosition position;
	private ValueBox.ValueBoxColor valueColor;
	private final int offset;
	
	public ValueLabelPainter(Context context, ThumbPainter painter, LabelPosition position) {
		if(painter == null 
				|| context == null
				|| position == null) {
			throw new IllegalArgumentException();
		}
		
		this.thumbPainter = painter;
		this.valueBox = new ValueBox(context);
		this.position = position;
		offset = (int)Analytics.dpToPx(15);
		this.shown = false;
	}
	
	public void setShown(boolean shown) { 
		this.shown = shown;
	}
	
	@Override
	public void drawLabel(Canvas canvas, Thumb thumb, boolean enabled) {
		// draw thumb label
		if(shown) {
			// The inner painter also writes into the thumb's bounds; the box position set below
			// overwrites them.
			this.thumbPainter.drawLabel(canvas, thumb, enabled);
		}
		
		updateText(thumb);
		
		// Without a fixed color, the box turns blue while pressed and black otherwise.
		if(valueColor == null) {
			valueBox.setColor(
					thumb.isPressed() ? ValueBox.ValueBoxColor.Blue : ValueBox.ValueBoxColor.Black);
		}
		
		Rect bounds = thumb.getBounds();
		int left = (int)thumb.getX() - valueBox.getWidth() / 2;
		int top;
		switch(position) {
		case Bottom: top = (int)thumb.getY() + offset; break;
		case Top:
		default: top = (int)thumb.getY() - valueBox.getHeight() - offset;
		}
		bounds.set(left, top, left + valueBox.getWidth(),
				top + valueBox.getHeight());

		// prevent label boxes from overlapping
		for(Thumb t : thumb.getOwner().getThumbs()) {
			// Each other thumb's bounds come from its latest drawLabel call. This is a single
			// pass, so a box moved past one neighbour is checked only against the thumbs after it
			// in the list. The higher-valued box moves to the other box's right edge, and the
			// lower-valued one to its left edge.
			Rect r = t.getBounds();
			if(t == thumb) {
				continue;
			}
			
			// move the box beside the intersected one, keeping its height
			if(Rect.intersects(r, bounds)) {
				if(thumb.getValue() > t.getValue()) {
					bounds.offsetTo(r.right, bounds.top);
				} else {
					bounds.offsetTo(r.left - valueBox.getWidth(), bounds.top);
				}
			}
		}
		
		valueBox.setPosition(bounds.left, bounds.top);
		valueBox.draw(canvas);
	}
	
	@Override
	public void drawThumb(Canvas canvas, Thumb thumb, boolean enabled) {
		// draw thumb
		this.thumbPainter.drawThumb(canvas, thumb, enabled);
	}

	@Override
	public boolean isHit(float x, float y, Thumb thumb) {
		return this.thumbPainter.isHit(x, y, thumb) 
			|| thumb.getBounds().contains((int)x, (int)y);
	}
	
	/**
	 * Null switches back to the automatic pressed or unpressed color.
	 */
	public void setValueColor(ValueBox.ValueBoxColor color) {
		this.valueColor = color;
		if(color != null) {
			this.valueBox.setColor(color);
		}
	}
	
	public void setPosition(LabelPosition position) {
		this.position = position;
	}

	protected void updateText(Thumb thumb) {
		ValueFormatter formatter = thumb.getOwner().getValueFormatter();
		// Without a formatter, the raw integer is shown.
		String value = (formatter == null) 
				? ("" + thumb.getValue()) : formatter.formatValue(thumb.getValue());
		
		valueBox.setBottomText(value);
		valueBox.setTopText(thumb.getLabel());
	}
}
