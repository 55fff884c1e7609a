/*
 * Compound view that inflates a layout of value text, description and icon, and shows a number
 * formatted through an optional ValueFormatter. XML attributes can preset the value, description
 * and icon. While no value is set, the value text shows a placeholder string.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.ValueFormatter;

public class SystemDatapointView extends RelativeLayout {
    private final TextView valueText;
	private final TextView descriptionText;
	private final ImageView imageView;
	private Number value;
	private Integer textSize;
	private ValueFormatter formatter;
	
	public SystemDatapointView(Context context) {
		this(context, null);
	}
	
	public void setFormatter(ValueFormatter formatter) {
		this.formatter = formatter;
	}
	
	/**
	 * Preview variant: builds the full view but hides all three children, which still keep their
	 * layout space.
	 */
	public SystemDatapointView(Context context, boolean preview) {
		this(context, null);
		this.valueText.setVisibility(View.INVISIBLE);
		this.descriptionText.setVisibility(View.INVISIBLE);
		this.imageView.setVisibility(View.INVISIBLE);
	}

	public void setValue(Number value) {
		if(value == null) {
			clear();
			return;
		}
		// Returns early when the same value arrives again. equals is type-sensitive, so Integer 5
		// followed by Long 5 still redraws. The formatter and text size are applied only here, so
		// changing them has no effect until a different value is set.
		if(value.equals(this.value)) {
			return;
		}
		
		String valueString;
		if(formatter == null) {
			valueString = value.toString();
		} else {
			valueString = formatter.formatValue(value);
		}

		this.value = value;

		this.valueText.setText(valueString);
		if(textSize != null) {
			this.valueText.setTextSize(textSize);
		}
	}

	public SystemDatapointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.system_datapoint, this);
		
		this.valueText = ((TextView)findViewById(R.id.valueText));
		this.descriptionText = ((TextView)findViewById(R.id.description));
		this.imageView = ((ImageView)findViewById(R.id.imageView));
		
		// Outside the layout editor, the value text starts as the placeholder.
		if(!isInEditMode()) {
			clear();
		}
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SystemDatapointView);
		
		// Index 2 is read as the integer value, 0 as the description and 1 as the icon. This
		// follows the order of R.styleable.SystemDatapointView.
		for(int i = 0; i < a.getIndexCount(); i++) {
			int attr = a.getIndex(i);
			if(attr == 2) {
				setValue(a.getInteger(attr, 0));
			} else if(attr == 0) {
				setDescription(a.getString(attr));
			} else if(attr == 1) {
				setIcon(a.getDrawable(attr));
			}
		}
		
		a.recycle();
	}
	
	/**
	 * Resetting value to null lets the next setValue redraw even if its number matches the one
	 * shown before.
	 */
	public void clear() {
		this.value = null;
		if(this.valueText != null) {
			this.valueText.setText(Strings.getString(R.string.empty_value));
		}
	}

	public void setDescription(String description) {
		if(this.descriptionText != null) {
			this.descriptionText.setText(description);	
		}
	}

	public void setIcon(Drawable icon) {
		if(this.imageView != null) {
			imageView.setImageDrawable(icon);
		}
	}
	
	public void setTextSize(Integer textSize) {
		// Null is ignored, so a size once set stays in effect.
		if(textSize != null) {
			this.textSize = textSize;
		}
	}
}
