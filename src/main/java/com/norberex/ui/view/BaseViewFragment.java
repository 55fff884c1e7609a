/*
 * Shared base for the boiler view screens: it holds the controller and device references the
 * subclasses read, and calls refreshAll on every resume so each screen redraws in full whenever it
 * returns. Subclasses redraw single values through onValuesChanged when given property ids change.
 * fillTable lays a list of table items out as a two-column table, left column first, with
 * alternating row shading and a thin divider between columns.
 */
package com.norberex.ui.view;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.R;

import java.util.ArrayList;

/**
 * Base class for fragment that shows view information
 */
abstract public class BaseViewFragment extends Fragment
{
    protected BoilerController boilerController;
    protected ActiveIdSet boilerDevice;
    protected ViewFragment viewSession;

    protected abstract void refreshAll();
    protected abstract void onValuesChanged(int[] propertyIds);

    protected abstract void onStopView();
    protected void onHide() {}

    @Override
    public void onResume()
    {
        // refreshAll runs after the superclass handling, so each call to onResume redraws every value.
        super.onResume();
        refreshAll();
    }

    /**
     * Rebuilds the table from scratch: each row holds one item from the first half of the list, a
     * divider, then the matching item from the second half, so items read down the left column
     * before continuing in the right.
     */
    protected void fillTable(TableLayout table, ArrayList<ViewTableItem> tableItems)
    {
        if (table != null)
        {
            table.removeAllViews();

            int numItems = tableItems.size();
            // An odd count gets a blank item appended to the caller's own list, so both columns
            // end with the same number of rows; numItems still holds the count from before the
            // append.
            if (numItems % 2 != 0)
            {
                ViewTableItem dummyEntry = new ViewTableItem(getActivity());
                tableItems.add(dummyEntry);
            }

            // The left column takes the larger half of the original count: with 5 items, 5 - 2 = 3
            // go left and the other 2 plus the blank go right; with 4 items the split is 2 and 2.
            int leftItemCount = (numItems * 1) - (numItems / 2);
            ArrayList<View> leftList = new ArrayList<View>();
            ArrayList<View> rightList = new ArrayList<View>();

            int i = 0;
            for (ViewTableItem item : tableItems)
            {
                // An item still attached to a row from an earlier fill must be detached first,
                // since an Android view can have only one parent.
                ViewGroup oldParent = (ViewGroup) item.getParent();
                if (oldParent != null)
                    oldParent.removeView(item);
                // Zero width with weight 1 makes the two items share the row width equally.
                item.setLayoutParams(new TableRow.LayoutParams(
                        0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));

                if (i < leftItemCount)
                    leftList.add(item);
                else
                    rightList.add(item);
                ++i;
            }

            for (int rowNumber = 0; rowNumber < leftList.size(); ++rowNumber)
            {
                TableRow row = new TableRow(getActivity());
                row.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                if (rowNumber % 2 == 0)
                    row.setBackgroundColor(getActivity().getResources().getColor(R.color.table_line_light));
                else
                    row.setBackgroundColor(getActivity().getResources().getColor(R.color.table_line_dark));

                int separatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

                View separator = new View(getActivity());
                separator.setLayoutParams(new TableRow.LayoutParams(
                        separatorWidth,
                        TableRow.LayoutParams.MATCH_PARENT));
                separator.setBackgroundColor(getActivity().getResources().getColor(R.color.view_modulation_table_line));

                if (rowNumber < leftList.size())
                    row.addView(leftList.get(rowNumber));
                row.addView(separator);
                if (rowNumber < rightList.size())
                    row.addView(rightList.get(rowNumber));

                table.addView(row);
            }
        }
    }
}
