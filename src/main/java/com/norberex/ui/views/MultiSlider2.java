/*
 * Contract for a slider that holds several Thumbs. Thumbs call back into it to register changes
 * and set values, and painters read its orientation, thumb list and value formatter from it;
 * ThumbValidator lets a proposed value be corrected.
 */
package com.norberex.ui.views;

import com.norberex.ui.ValueFormatter;

public interface MultiSlider2 {
    interface ThumbListener {
    	public abstract void onThumbStartDrag(MultiSlider2 parent, Thumb thumb);
    	public abstract void onThumbStopDrag(MultiSlider2 parent, Thumb thumb);
    }

    interface ThumbValidator {
    	// return the validated value
    	public int validate(Thumb thumb, int value, boolean fromUser);
    }

    enum Orientation {
    	Horizontal,
    	Vertical
    }

    public void addThumb(Thumb thumb);
    public Thumb[] getThumbs();
	public void setThumbValue(Thumb thumb, int value, boolean fromUser);
	public Orientation getOrientation();
	public ValueFormatter getValueFormatter();
}
