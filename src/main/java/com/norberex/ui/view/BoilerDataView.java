package com.norberex.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.norberex.boiler.device.Disposable;

/**
 * Base class for a View that can report on a parameter value.
 */
public abstract class BoilerDataView extends LinearLayout
{
    public BoilerDataView(Context context)
    {
        super(context);
    }

    /**
     * Subclasses either redraw from a whole status or update from a list of changed property ids
     * plus the status.
     */
    public abstract void updateFromStatus(Disposable status);
    public abstract void updateFields(int[] propertyIds, Disposable status);
}
