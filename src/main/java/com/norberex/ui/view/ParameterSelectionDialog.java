/*
 * Lets the user choose which TableSeries curves to graph, through a dialog of check boxes laid out
 * in two columns. The constructor stores the candidate series, the preselected ones and a
 * ReadingSource. onCreate then builds one ParameterGroup per unit (temperature, on/off, volts with
 * percent, RPM, counter), switches column after each group that produced a heading, and ticks the
 * preselected boxes. One shared check-change listener enforces selection limits across the groups
 * by enabling and disabling boxes. OK collects the ticked series and hands them to the
 * LineGraphView reached through the listener before dismissing; Cancel just cancels.
 */
package com.norberex.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.boiler.TableSeries;
import com.norberex.serf.R;
import com.norberex.ui.view.ReadingSource.ReadingUnit;

import java.util.ArrayList;
import java.util.List;

public class ParameterSelectionDialog
    extends AlertDialog
    implements View.OnClickListener
{

    /**
     * Declares no methods; onClick casts it to LineGraphView.SelectionHandler to reach the graph
     * view.
     */
    public interface SelectionListener
    {
    }

    /**
     * Pairs a check box with the series it stands for. The listener and onClick find entries by
     * comparing check box references, not labels.
     */
    private static class ParameterCheckBox
    {
        public CheckBox checkBox;
        public TableSeries parameter;
    }

    /**
     * Holds the check boxes of one unit. limited marks groups that count toward the two-group
     * limit in the listener; addParameterGroup clears it only for the on/off group.
     */
    private static class ParameterGroup
    {
        /**
         * Counts ticked boxes, including boxes left out of the layout because the lookup disabled
         * them, which can only be ticked by preselection.
         */
        public int countChecked()
        {
            int n = 0;
            for (ParameterCheckBox check : this.checkBoxes)
            {
                if (check.checkBox.isChecked())
                {
                    ++n;
                }
            }
            return n;
        }

        public ParameterGroup()
        {
            this.checkBoxes = new ArrayList<ParameterCheckBox>();
            this.limited = true;
        }

        public final List<ParameterCheckBox> checkBoxes;
        public boolean limited;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parameter_selection_dialog);

        // These lookups work only after setContentView has inflated the layout.
        this.cancelButton = (Button)findViewById(R.id.cancelButton);
        this.okButton = (Button)findViewById(R.id.okButton);
        this.leftLayout = (LinearLayout)findViewById(R.id.leftLayout);
        this.rightLayout = (LinearLayout)findViewById(R.id.rightLayout);

        // Columns alternate only after a group that actually added a heading, so an empty group
        // doesn't leave a gap. For example, if temperatures fill the left column and there are no
        // on/off series, volts still go to the right and RPM back to the left.
        LinearLayout layout = this.leftLayout;

        if (addParameterGroup(this.parameters, ReadingUnit.TEMPERATURE, layout))
        {
            layout = getOtherColumn(layout);
        }
        if (addParameterGroup(this.parameters, ReadingUnit.ON_OFF, layout))
        {
            layout = getOtherColumn(layout);
        }
        if (addParameterGroup(this.parameters, ReadingUnit.VOLTS, layout))
        {
            layout = getOtherColumn(layout);
        }
        if (addParameterGroup(this.parameters, ReadingUnit.RPM, layout))
        {
            layout = getOtherColumn(layout);
        }
        // Counter is the last group, so the column after it doesn't matter and the return value is
        // ignored.
        addParameterGroup(this.parameters, ReadingUnit.COUNTER, layout);

        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);

        // Preselection runs after every group exists and every box has the listener. Each
        // setChecked therefore fires the listener, and the limits are applied to the restored
        // state. Matching is by reference, so only the very same TableSeries objects get ticked.
        if (this.selectedParameters != null)
        {
            for (TableSeries curve : this.selectedParameters)
            {
                for (ParameterGroup group : this.groups)
                {
                    for (ParameterCheckBox check : group.checkBoxes)
                    {
                        if (check.parameter == curve)
                        {
                            check.checkBox.setChecked(true);
                        }
                    }
                }
            }
        }

        // The inputs are only needed while building the views and are released here.
        this.parameters = null;
        this.selectedParameters = null;
    }

    private LinearLayout getOtherColumn(LinearLayout originalColumn)
    {
        return (originalColumn == this.leftLayout) ? this.rightLayout : this.leftLayout;
    }

    /**
     * Adds a heading and one check box per parameter measured in
     * <code>units</code>.
     *
     * @return <code>true</code> if heading was needed, <code>false</code> if
     *         not.
     */
    private boolean addParameterGroup(final TableSeries[] selection, final ReadingUnit units, final LinearLayout layout)
    {
        boolean isHeadingNeeded = true;

        ParameterGroup group = new ParameterGroup();
        // On/off readings never count toward the limit on how many groups may have ticks.
        group.limited = (units != ReadingUnit.ON_OFF);
        // The group is registered even when no series matches. After onCreate, groups therefore
        // holds five entries, some possibly empty.
        this.groups.add(group);

        for (TableSeries curve : selection)
        {
            ReadingUnit curveUnits = this.lookup.getUnit(curve.getCurveId());
            // PERCENT series have no group of their own and are collected into the VOLTS group
            // under its combined heading.
            if ((curveUnits == units) || ((units == ReadingUnit.VOLTS) && (curveUnits == ReadingUnit.PERCENT)))
            {
                if (isHeadingNeeded)
                {
                    TextView textView = new TextView(getContext());
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    switch (units)
                    {
                    case TEMPERATURE:
                        textView.setText(R.string.view_graph_dialog_heading_temp);
                        break;
                    case RPM:
                        textView.setText(R.string.view_graph_dialog_heading_rpm);
                        break;
                    case VOLTS:
                    case PERCENT:
                        textView.setText(R.string.view_graph_dialog_heading_volts_percentage);
                        break;
                    case ON_OFF:
                        textView.setText(R.string.view_graph_dialog_heading_on_of);
                        break;
                    case COUNTER:
                        textView.setText(R.string.view_graph_dialog_heading_counter);
                        break;
                    default:
                        textView.setText(R.string.view_graph_dialog_heading);
                        break;
                    }
                    textView.setTypeface(null, Typeface.BOLD);
                    layout.addView(textView, textParams);
                    isHeadingNeeded = false;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setText(this.lookup.getLabel(curve.getCurveId()));
                // Every box shares one listener, which finds the changed box's group by searching
                // all groups.
                checkBox.setOnCheckedChangeListener(this.checkedChangeListener);

                ParameterCheckBox check = new ParameterCheckBox();
                check.checkBox = checkBox;
                check.parameter = curve;
                // The box is recorded before the enabled test. A series hidden from the layout
                // thus still takes part in counts and in the OK result if it was preselected.
                group.checkBoxes.add(check);

                if (this.lookup.isEnabled(curve.getCurveId()))
                {
                    layout.addView(checkBox, params);
                }
            }
        }

        return !isHeadingNeeded;
    }

    /**
     * Recomputes enablement from scratch on each change. At 8 or more ticks in total, every
     * unticked box is disabled. Below that, if two or more limited groups have a tick, unticked
     * boxes in limited groups without a tick are disabled and every other box is enabled;
     * otherwise all boxes are enabled. Example: 2 temperatures and 1 volt ticked gives 3 in total
     * and 2 limited groups, so RPM and counter boxes are disabled while on/off stays open.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
                                   {

                                       @Override
                                       public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
                                       {
                                           ParameterGroup changedGroup = null;
                                           ParameterCheckBox changedParameter = null;
                                           for (ParameterGroup group : groups)
                                           {
                                               for (ParameterCheckBox check : group.checkBoxes)
                                               {
                                                   if (check.checkBox == buttonView)
                                                   {
                                                       changedGroup = group;
                                                       changedParameter = check;
                                                       break;
                                                   }
                                               }
                                           }

                                           // Ignores changes from a box that no group owns.
                                           if ((changedParameter == null) || (changedGroup == null))
                                           {
                                               return;
                                           }

                                           int totalChecked = 0;
                                           for (ParameterGroup group : groups)
                                           {
                                               totalChecked += group.countChecked();
                                           }

                                           if (totalChecked >= 8)
                                           {
                                               for (ParameterGroup group : groups)
                                               {
                                                   for (ParameterCheckBox check : group.checkBoxes)
                                                   {
                                                       if (!check.checkBox.isChecked())
                                                       {
                                                           check.checkBox.setEnabled(false);
                                                       }
                                                   }
                                               }
                                           }
                                           else
                                           {
                                               int groupsChecked = 0;
                                               for (ParameterGroup group : groups)
                                               {
                                                   if (group.limited && (group.countChecked() > 0))
                                                   {
                                                       ++groupsChecked;
                                                   }
                                               }
                                               // On/off is not limited, so it falls in the else
                                               // branch below and stays enabled while only the
                                               // group count is exceeded.
                                               if (groupsChecked >= 2)
                                               {
                                                   for (ParameterGroup group : groups)
                                                   {
                                                       if (group.limited && (group.countChecked() == 0))
                                                       {
                                                           for (ParameterCheckBox check : group.checkBoxes)
                                                           {
                                                               if (!check.checkBox.isChecked())
                                                               {
                                                                   check.checkBox.setEnabled(false);
                                                               }
                                                           }
                                                       }
                                                       else
                                                       {
                                                           for (ParameterCheckBox check : group.checkBoxes)
                                                           {
                                                               check.checkBox.setEnabled(true);
                                                           }
                                                       }
                                                   }
                                               }
                                               else
                                               {
                                                   // Unticking below both limits re-enables any box
                                                   // disabled by an earlier pass.
                                                   for (ParameterGroup group : groups)
                                                   {
                                                       for (ParameterCheckBox check : group.checkBoxes)
                                                       {
                                                           check.checkBox.setEnabled(true);
                                                       }
                                                   }
                                               }
                                           }
                                       }

                                   };

    /**
     * Cancel and OK are told apart by comparing the view reference against the stored buttons.
     */
    @Override
    public void onClick(final View view)
    {
        if (view == this.cancelButton)
        {
            cancel();
        }
        else if (view == this.okButton)
        {
            if (this.selectionListener != null)
            {
                ArrayList<TableSeries> parms = new ArrayList<TableSeries>();
                for (ParameterGroup group : this.groups)
                {
                    for (ParameterCheckBox check : group.checkBoxes)
                    {
                        if (check.checkBox.isChecked())
                        {
                            parms.add(check.parameter);
                        }
                    }
                }

                // Copies into an array because updateSeries takes TableSeries[]. The order follows
                // group order, then order within each group.
                int n = parms.size();
                TableSeries[] selection = new TableSeries[n];
                for (int i = 0; i < n; ++i)
                {
                    selection[i] = parms.get(i);
                }

                ((LineGraphView.SelectionHandler)this.selectionListener).lineGraphView.updateSeries(selection);
            }
            // Dismisses even when no listener was given, so OK then just closes.
            dismiss();
        }
    }

    /**
     * lookup is required because every group asks it for units, labels and enablement; the series
     * arguments are only read in onCreate.
     */
    public ParameterSelectionDialog(final Context context, final TableSeries[] parameters, final List<TableSeries> selected, final ReadingSource lookup,
                                    final SelectionListener selectionListener)
    {
        super(context);

        if (lookup == null)
        {
            throw new IllegalArgumentException();
        }

        this.parameters = parameters;
        this.selectedParameters = selected;
        this.groups = new ArrayList<ParameterGroup>();
        this.lookup = lookup;
        this.selectionListener = selectionListener;
    }

    private final ReadingSource lookup;
    /**
     * Set from construction until the end of onCreate, then null.
     */
    private TableSeries[] parameters;
    private List<TableSeries> selectedParameters;
    private final SelectionListener selectionListener;

    /**
     * Filled by addParameterGroup during onCreate; read by the listener and by onClick.
     */
    private final List<ParameterGroup> groups;

    private Button cancelButton;
    private Button okButton;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
}
