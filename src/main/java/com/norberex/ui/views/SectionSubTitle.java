/*
 * Inflates a sub-title layout and sets its text from index 0 of the SECTION_TITLE styleable,
 * ignoring any other attribute index.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.serf.R;


public class SectionSubTitle extends LinearLayout
{

	private final TextView subTitle;
	
	public SectionSubTitle(Context context)
	{
		this(context, null);
	}
	
	public SectionSubTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		View.inflate(context, R.layout.section_sub_title, this);
		
		subTitle = (TextView)findViewById(R.id.sub_title);
		
		// This reads the same SECTION_TITLE styleable that SectionTitle uses.
		TypedArray attrib = context.obtainStyledAttributes(attrs, R.styleable.SECTION_TITLE);
		for (int i = 0; i < attrib.getIndexCount(); i++)
		{
			int value = attrib.getIndex(i);
			
			switch (value)
			{
			case 0:
				subTitle.setText(attrib.getString(value));
				break;
			}
		}
		// Recycling must follow the last read from attrib; the array is not used after this.
		attrib.recycle();
	}

}
