/*
 * Legend entry view made of a colour square and a text label, inflated from a layout. Its colour
 * comes from a styled attribute given in XML. LineGraphView reads that colour back and draws the
 * matching curve in it.
 */
package com.norberex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.serf.R;

public class LegendLabel extends LinearLayout {

    private final View colorSquare;
    private final TextView labelView;

    /**
     * Only the attribute read in the constructor sets this value, so it stays 0 when attrs is null
     * or the attribute is absent.
     */
    private int color;

    public LegendLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.view_graph_legend_label, this);
        colorSquare = findViewById(R.id.colorSquare);
        labelView = (TextView) findViewById(R.id.label);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LEGEND_LABEL);
            for (int i = 0; i < a.getIndexCount(); ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    // Index 0 is the colour attribute. The square's background is set in the same
                    // step, so the square and getColor always agree.
                    case 0:
                        color = a.getColor(attr, Color.BLACK);
                        colorSquare.setBackgroundColor(color);
                        break;
                }
            }
            // The TypedArray is recycled after the last read, because recycled arrays must not be
            // read again.
            a.recycle();
        }

    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public int getColor() {
        return color;
    }

}
