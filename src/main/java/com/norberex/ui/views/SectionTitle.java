/*
 * Inflates a section-title layout whose single TextView takes its text from the XML attributes
 * during construction and can be replaced later through setTitle.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.serf.R;


public class SectionTitle extends LinearLayout
{

	private final TextView title;
	
	public SectionTitle(Context context)
	{
		// With null attributes the loop finds no indices, so the title keeps the layout's text
		// until setTitle is called.
		this(context, null);
	}
	
	public void setTitle(String title)
	{
		this.title.setText(title);
	}
	
	public SectionTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		View.inflate(context, R.layout.section_title, this);
		
		// title must be assigned before the attribute loop writes to it.
		title = (TextView)findViewById(R.id.title);
		
		// Index 0 of R.styleable.SECTION_TITLE becomes the title text; other indices are ignored.
		TypedArray attrib = context.obtainStyledAttributes(attrs, R.styleable.SECTION_TITLE);
		for (int i = 0; i < attrib.getIndexCount(); i++)
		{
			int value = attrib.getIndex(i);
			
			switch (value)
			{
			case 0:
				title.setText(attrib.getString(value));
				break;
			}
		}
		// Recycling comes after the loop, since attrib must not be read once it is recycled.
		attrib.recycle();
	}

}
