/*
 * A label-and-value row inflated from view_table_item. Its label comes from a string resource,
 * from XML attributes or from setLabel, and callers set the value text and colour. All three
 * constructors inflate the same layout and look up both text views. In the layout editor the label
 * is drawn black.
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

public class ViewTableItem extends LinearLayout {

    private final TextView labelView;
    private final TextView valueView;

    public ViewTableItem(Context context) {
        super (context);

        View layout = View.inflate(context, R.layout.view_table_item, this);
        labelView = (TextView) layout.findViewById(R.id.label);
        valueView = (TextView) layout.findViewById(R.id.value);

        if (isInEditMode()) {
            labelView.setTextColor(Color.BLACK);
        }
    }

    public ViewTableItem(Context context, int labelResource) {
        super (context);

        View layout = View.inflate(context, R.layout.view_table_item, this);
        this.labelView = (TextView) layout.findViewById(R.id.label);
        this.valueView = (TextView) layout.findViewById(R.id.value);

        if (isInEditMode()) {
            labelView.setTextColor(Color.BLACK);
        }

        setLabel(context.getString(labelResource));
    }

    public ViewTableItem(Context context, AttributeSet attributeSet) {
        super (context, attributeSet);

        View layout = View.inflate(context, R.layout.view_table_item, this);
        this.labelView = (TextView) layout.findViewById(R.id.label);
        this.valueView = (TextView) layout.findViewById(R.id.value);

        if (isInEditMode()) {
            labelView.setTextColor(Color.BLACK);
        }

        // Every attribute index the TypedArray reports is scanned, and indexes 0 and 1 both set
        // the label. When both are present, the one handled later in the loop wins.
        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.viewTableItem);

        final int N = attributes.getIndexCount();

        for (int i = 0; i < N; i++) {
            int attr = attributes.getIndex(i);

            // Both label attributes set the label text
            switch (attr) {
                case 0:
                case 1:
                    setLabel(attributes.getString(attr));
                    break;
            }
        }

        // Release the styled attributes
        attributes.recycle();
    }

    public void setLabel(String label) {
        // Only label updates check for a missing view; setValue and setValueColor assume the
        // layout contains the value view.
        if (this.labelView != null) {
            this.labelView.setText(label);
        }
    }

    public void setValue(String value) {
        this.valueView.setText(value);
    }

    public void setValueColor(int color) {
        this.valueView.setTextColor(color);
    }
}
