/*
 * An image button whose background selector drawable shows one of four power modes, set in code
 * through setMode or from the XML mode attribute read in the constructor.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.norberex.serf.R;


public class PowerButton extends AppCompatImageButton {

	public enum PowerMode
	{
		Normal,
		Setback,
		Blocking,
		Lockout
	}

	private PowerMode mode;
	
	//region public methods
	
	public void setMode(PowerMode mode)
	{
		// Repeated calls with the current mode do nothing; the field starts null, so the
		// constructor's first call with Normal applies its drawable.
		if (this.mode == mode)
			return;
		
		this.mode = mode;
		
		switch (mode)
		{
			case Normal:
				setBackgroundResource(R.drawable.power_button_normal_selector);
				break;
			case Setback:
				setBackgroundResource(R.drawable.power_button_setback_selector);
				break;
			case Blocking:
				setBackgroundResource(R.drawable.power_button_blocking_selector);
				break;
			case Lockout:
				setBackgroundResource(R.drawable.power_button_lockout_selector);
				break;
		}
	}
	
	//endregion
	
	//region initialization
	
	public PowerButton(Context context)
	{
		this(context, null);
	}
	
	public PowerButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		setPadding(0,0,0,0);
		setScaleType(ImageView.ScaleType.CENTER);
		
		setMode(PowerMode.Normal);
		
		if (attrs != null)
		{
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.powerButton);
			for (int i=0;i<a.getIndexCount();++i) 
			{
				int attr = a.getIndex(i);
				if (attr == 0) // mode
				{
					// The mode attribute is read through getColor with an opaque black default;
					// raw values 1, 2 and 3 choose Setback, Blocking and Lockout, and anything
					// else, including the default, gives Normal.
					switch (a.getColor(attr, 0xff000000))
					{
						default:
							setMode(PowerMode.Normal);
							break;
						case 0x00000001:
							setMode(PowerMode.Setback);
							break;
						case 0x00000002:
							setMode(PowerMode.Blocking);
							break;
						case 0x00000003:
							setMode(PowerMode.Lockout);
							break;
					}
				}
			}
			a.recycle();
		} 
	}

	//endregion
}
