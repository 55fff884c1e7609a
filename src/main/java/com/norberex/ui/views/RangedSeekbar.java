/*
 * Combines a label, a single-thumb slider and a text field, and keeps the thumb and the typed text
 * in step in both directions. Typing moves the thumb through afterTextChanged, clamped to the
 * slider range. Focus changes, Enter and the Done or Next keyboard actions rewrite the text from
 * the thumb through refreshText. The shared updating flag stops each direction from feeding back
 * into the other. Registered ValueListeners are called from the slider's onThumbStopDrag callback.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.serf.R;
import com.norberex.ui.ValueFormatter;

import shared.lib.util.device.Analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom control for displaying a label, a range-bound seekbar,
 * and the seekbar's current value in an input field.
 */
public class RangedSeekbar extends LinearLayout
{
	
	/**
	 * Called on every change of the thumb value: drags, steps, typed input and setValue alike.
	 * Setting the value the thumb already has notifies no one.
	 */
	public interface ValueListener
	{
		void onValueChanged(RangedSeekbar view, int value);
	}
	
	
	private final TextView label;
	protected final EditText input;
	protected final MultiSlider slider;
	protected final Thumb thumb;
	
	/**
	 * A CopyOnWriteArrayList lets a listener be added while onThumbStopDrag is looping over the
	 * list, without a ConcurrentModificationException.
	 */
	private final List<ValueListener> listeners;
	
	/**
	 * True while one sync direction is writing. Without it, setText in refreshText would re-enter
	 * afterTextChanged and set the thumb again.
	 */
	private boolean updating;
	
	public RangedSeekbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The layout must be inflated before the findViewById calls, and label must be assigned
		// before the attribute loop calls setLabel.
		View.inflate(context, R.layout.ranged_seekbar, this);
		
		label = (TextView)findViewById(R.id.label);
		
		TypedArray attrib = getContext().obtainStyledAttributes(attrs, R.styleable.RANGED_SEEKBAR);
		for (int i = 0; i < attrib.getIndexCount(); i++)
		{
			int attr = attrib.getIndex(i);
			
			switch (attr)
			{
			// Index 0 of R.styleable.RANGED_SEEKBAR is taken as the label text; other indices are
			// ignored.
			case 0:
				setLabel(attrib.getString(attr));
				break;
			}
		}
		attrib.recycle();

		slider = (MultiSlider)findViewById(R.id.slider);
		input = (EditText)findViewById(R.id.editText);
		thumb = new Thumb();
		
		listeners = new CopyOnWriteArrayList<ValueListener>();
		
		slider.setFormatEnabled(false);
		// The range stays 0 to 100 until setRange is called.
		slider.setRange(0, 100, null);
		
		slider.addListener(new MultiSlider2.ThumbListener()
		{
			@Override
			public void onThumbStartDrag(MultiSlider2 slider, Thumb thumb)
			{
			}

			@Override
			public void onThumbStopDrag(MultiSlider2 slider, Thumb thumb)
			{
				// The text is rewritten from the thumb before listeners run, so a listener that
				// reads the field sees the dropped value.
				refreshText();
				
				for (ValueListener l : listeners)
					l.onValueChanged(RangedSeekbar.this, thumb.getValue());
			}
		});
		
		input.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				refreshText();
			}
		});
		
		input.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
					refreshText();
				return false;
			}
		});
		
		input.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
					refreshText();
				return false;
			}
		});
		
		input.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			
			@Override
			public void afterTextChanged(Editable arg0)
			{
				if (updating)
					return;
				
				// Setting the flag makes any refreshText reached through setValueAndNotify return
				// at once, so the user's text is not overwritten mid-edit.
				updating = true;
				
				// parse the typed value and clamp it to the slider's range
				int value;
				try
				{
					value = Integer.parseInt(input.getText().toString());
					// With range 0..100, typing 250 moves the thumb to 100. The field keeps
					// showing 250 until refreshText runs on focus change, Enter, Done or Next.
					if (value < slider.minValue)
						value = slider.minValue;
					else if (value > slider.maxValue)
						value = slider.maxValue;
				}
				catch (NumberFormatException e)
				{
					// Empty or non-numeric text, such as after deleting every digit, puts the
					// thumb at the minimum.
					value = slider.minValue;
				}
				
				thumb.setValueAndNotify(value, false);
				updating = false;
			}
		});
		
		// In the layout editor preview the painter and the thumb setup are skipped, leaving the
		// slider without a thumb.
		if (!isInEditMode())
		{
			thumb.setPainter(CircleThumbPainter.createDefault(getContext()));
			thumb.setValueAndNotify(0, false);
			
			slider.setThumbs(new Thumb[] { thumb });
			slider.setThumbSize((int)Analytics.dpToPx(3.0F));
			slider.setGap((int)Analytics.dpToPx(20.0F));
			slider.setActiveThumb(thumb);
		}
		
		refreshText();
	}
	
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		
		slider.setEnabled(enable);
		input.setEnabled(enable);
		input.setTextColor(enable ? getResources().getColor(R.color.seekbar_default_fore) : Color.BLACK);
		
		// Enabling makes the thumb active again; disabling leaves the active-thumb setting as it
		// was.
		if (enable)
			slider.setActiveThumb(thumb);
	}
	
	public void setValue(int value)
	{
		thumb.setValue(value);
	}
	
	private void refreshText()
	{
		if (updating)
			return;
		
		updating = true;
		input.setText(slider.formatLabel(thumb.getValue().intValue()));
		// Placing the cursor at the end means further typing appends to the shown value.
		input.setSelection(input.getText().length());
		updating = false;
	}

	public void setLabel(String text)
	{
		label.setText(text);
	}
	
	public void addSliderListener(ValueListener l)
	{
		// Null and already-registered listeners are ignored, so each listener is called once per
		// notification.
		if (l != null && !listeners.contains(l))
			listeners.add(l);
	}
	
	public void setRange(int min, int max)
	{
		slider.setRange(min, max, null);
	}

	public Integer getValue() { return thumb.getValue(); }

	public void setFormatter(ValueFormatter formatter)
	{
		slider.setFormatter(formatter);
	}
	
	public void setInputEms(int ems)
	{
		input.setEms(ems);
	}
	
}
