/*
 * Holds one slider thumb's value, position, label and pressed state, and hands drawing and hit
 * testing to a ThumbPainter. Label, painter and pressed-state changes are reported to the owning
 * MultiSlider2 through addThumb, while value changes go through the owner's setThumbValue.
 */
package com.norberex.ui.views;

import android.graphics.Canvas;
import android.graphics.Rect;

public class Thumb {
	protected int value;
	private ThumbPainter painter;
	private MultiSlider2 owner;
	private float x;
	private float y;
	private final Rect bounds = new Rect();
	private String label;
	private boolean pressed;
	private boolean visible = true;
	
	/**
	 * Without an owner, changes are only stored on the thumb.
	 */
	private void notifyChanged() {
		if(owner != null) {
			owner.addThumb(this);
		}
	}
	
	public void setPainter(ThumbPainter painter) {
		this.painter = painter;
		notifyChanged();
	}
	
	public void setY(float y) {
		this.y = y;
	}

	public String getLabel() {
		return label;
	}
	
	public Integer getValue() {
		return value;
	}
	
	public float getX() {
		return x;
	}

	public float getY() {
		return this.y;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	public boolean isPressed() {
		return this.pressed;
	}
	
	public MultiSlider2 getOwner() {
		return this.owner;
	}
	
	public void setValue(int value) {
		setValueAndNotify(value, false);
	}
	
	protected void setPressed(boolean pressed) {
		if(pressed != this.pressed) {
			this.pressed = pressed;
			notifyChanged();
		}
	}

	/**
	 * Equal values return early. With an owner, this method does not store the value itself; it
	 * passes it to the owner's setThumbValue.
	 */
	public void setValueAndNotify(int value, boolean fromUser) {
		if(this.value == value) {
			return;
		}
		
		if(this.owner == null) {
			this.value = value;
		} else {
			this.owner.setThumbValue(this, value, fromUser);
		}

	}
	
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Returns the live Rect that painters overwrite with label or value-box positions.
	 */
	public Rect getBounds() {
		return bounds;
	}

	public void setLabel(String label) {
		this.label = label;
		notifyChanged();
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The label is drawn after the thumb so that it sits on top.
	 */
	public void draw(Canvas canvas, boolean enabled) {
		if(this.painter != null) {
			this.painter.drawThumb(canvas, this, enabled);
			this.painter.drawLabel(canvas, this, enabled); 
		}
	}
	
	protected boolean hitTest(float x, float y) {
		if(this.painter == null) {
			return false;
		}
		return this.painter.isHit(x, y, this);
	}

	/**
	 * Null detaches the thumb; setting a second non-null owner throws.
	 */
	protected void setOwner(MultiSlider2 owner) {
		if (owner != null &&
				this.owner != null) {
			throw new IllegalStateException("Thumb already added to another MultiSlider");
		}
		
		this.owner = owner;
	}
}
