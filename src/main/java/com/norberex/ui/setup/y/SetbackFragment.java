/*
 * Holds a seven-row table of setback time windows, each row with start and end time views, a skip
 * box and a delete button, mirrored by the setbacks array. Listeners copy a row's edits into its
 * slot, and refreshRows normalizes the array: it fills empty slots with a zero-length window at
 * the latest end, sorts it, writes it back to the views and marks overlapping rows. Subclasses
 * load the array and the offset seekbar and decide how edits are sent; onResumeSetup must run
 * after onViewCreated, since it needs the rows and is the only place notifying turns on.
 */
package com.norberex.ui.setup.y;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.norberex.boiler.TimeWindow;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.R;
import com.norberex.ui.setup.BaseSetupFragment;
import com.norberex.ui.views.DayTimeView;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.TemperatureSeekbar;

import java.util.Arrays;

public abstract class SetbackFragment extends BaseSetupFragment {

    /**
     * Shared empty window used for every cleared slot.
     */
    protected static final TimeWindow EMPTY_SETBACK = new TimeWindow(0, 0, false);
    protected final SetbackRow[] rows = new SetbackRow[7];
    /**
     * One window per row, index for index with rows; refreshRows keeps it sorted.
     */
    protected final TimeWindow[] setbacks = new TimeWindow[7];
    protected TemperatureSeekbar offsetSeekbar;
    private Context context;
    /**
     * updating is true while refreshRows writes into the views, so time callbacks raised then are
     * ignored; notifying stays false during view setup and loading so those changes are not sent.
     */
    private boolean updating;
    private boolean notifying;
    private final DayTimeView.OnTimeChangedListener timeChangeListener = new DayTimeView.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(DayTimeView view) {
            if (updating) return;

            // Finds the row whose start or end view fired, copies its window into the same slot
            // and marks both time views inactive when the window is empty; refreshRows may then
            // move it to another row by sorting.
            for (int i = 0; i < rows.length; i++) {
                if (rows[i].startTime == view || rows[i].endTime == view) {
                    setbacks[i] = rows[i].getSetback();
                    SetbackRow row = rows[i];
                    boolean active = row.getSetback().isNonEmpty();
                    row.startTime.setActive(active);
                    row.endTime.setActive(active);
                    break;
                }
            }
            refreshRows();
            if (notifying) {
                sendSetbackUpdates(setbacks);
            }
        }
    };
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Deleting clears the slot, refreshes the rows and hands the change on.
            for (int i = 0; i < rows.length; i++) {
                if (rows[i].deleteButton == view) {
                    // refreshRows replaces the cleared slot with a zero-length filler and sorts it
                    // into place.
                    setbacks[i] = EMPTY_SETBACK;
                    refreshRows();
                    if (notifying) {
                        sendSetbackUpdates(setbacks);
                    }
                    return;
                }
            }
        }
    };
    private final CompoundButton.OnCheckedChangeListener skipCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            for (int i = 0; i < rows.length; i++) {
                if (rows[i].skipBox == compoundButton) {
                    // Copies the skip state without calling refreshRows, so no re-sort or overlap
                    // check follows.
                    setbacks[i] = rows[i].getSetback();
                    if (notifying) {
                        sendSetbackUpdates(setbacks);
                    }
                    return;
                }
            }
        }
    };
    private final RangedSeekbar.ValueListener offsetSeekbarListener = new RangedSeekbar.ValueListener() {
        @Override
        public void onValueChanged(RangedSeekbar rangedSeekbar, int value) {
            if (!notifying) return;
            if (rangedSeekbar.equals(offsetSeekbar)) {
                sendOffsetUpdate(offsetSeekbar);
                // Zero clears every slot and locks the rows; the update is sent directly because
                // the guard above already requires notifying.
                if (value == 0) {
                    setRowsClickable(false);

                    for (int i = 0; i < setbacks.length; i++) {
                        setbacks[i] = EMPTY_SETBACK;
                    }
                    refreshRows();
                    sendSetbackUpdates(setbacks);
                } else {
                    setRowsClickable(true);
                }
            }
        }
    };

    public SetbackFragment() {
        // Every slot starts non-null, since refreshRows and the listeners call methods on each
        // entry.
        for (int i = 0; i < setbacks.length; i++) {
            setbacks[i] = EMPTY_SETBACK;
        }
    }

    private void refreshRows() {
        updating = true;

        // Picks the non-empty window with the latest end; on ties the first one wins because the
        // test is strictly greater.
        TimeWindow max = null;
        for (TimeWindow setback : setbacks) {
            if (setback.isNonEmpty() && (max == null || setback.getEnd() > max.getEnd())) {
                max = setback;
            }
        }

        if (max == null) {
            max = EMPTY_SETBACK;
        } else {
            // Empty slots get a zero-length window at that end. Example: windows 60–120 and
            // 300–360 plus five empty slots give five fillers at 360–360 before the sort.
            max = new TimeWindow(max.getEnd(), max.getEnd(), false);
        }

        for (int i = 0; i < setbacks.length; i++) {
            if (!setbacks[i].isNonEmpty()) {
                setbacks[i] = max;
            }
        }

        Arrays.sort(setbacks);

        // Writes each window into its row, resets the row to valid, then reads the row back to
        // decide whether its time views look active.
        for (int i = 0; i < rows.length; i++) {
            SetbackRow row = rows[i];
            TimeWindow setback = setbacks[i];
            row.startTime.setTotalMinutes(setback.getStart());
            row.endTime.setTotalMinutes(setback.getEnd());
            row.skipBox.setChecked(setback.isSkipped());
            rows[i].setInvalid(false);
            row = rows[i];
            boolean active = row.getSetback().isNonEmpty();
            row.startTime.setActive(active);
            row.endTime.setActive(active);
        }

        // Marks both rows of every overlapping pair of non-empty windows invalid; the reference
        // test skips comparing a slot with itself.
        for (int i = 0; i < setbacks.length; i++) {
            if (setbacks[i].isNonEmpty()) {
                for (int j = 0; j < setbacks.length; j++) {
                    if (setbacks[j].isNonEmpty() && setbacks[i] != setbacks[j] && setbacks[i].overlaps(setbacks[j])) {
                        rows[i].setInvalid(true);
                        rows[j].setInvalid(true);
                    }
                }
            }
        }

        updating = false;
    }

    @Override
    protected void onResumeSetup() {
        // Off so that loading and refreshing send nothing back; on only once the views hold the
        // loaded state.
        notifying = false;
        loadSetbacks();
        refreshRows();
        notifying = true;
    }

    void setRowsClickable(boolean clickable) {
        // Locks or unlocks all four controls of every row.
        for (SetbackRow row : rows) {
            row.startTime.setClickable(clickable);
            row.endTime.setClickable(clickable);
            row.skipBox.setClickable(clickable);
            row.deleteButton.setClickable(clickable);
        }
    }

    protected abstract void loadSetbacks();

    protected abstract void sendSetbackUpdates(TimeWindow[] setbacks);

    protected abstract void sendOffsetUpdate(TemperatureSeekbar seekbar);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_setback_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedState) {
        // notifying stays false from here until onResumeSetup sets it.
        notifying = false;
        context = v.getContext();
        offsetSeekbar = (TemperatureSeekbar) v.findViewById(R.id.offsetTemp);

        TableLayout table = (TableLayout) v.findViewById(R.id.table);

        // Rows are recreated for each new view; context is kept for the color lookup in
        // SetbackRow.setInvalid.
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SetbackRow();
        }

        // Row i is wired to the views whose ids end in i + 1.
        rows[0].startTime = (DayTimeView) v.findViewById(R.id.start1);
        rows[0].endTime = (DayTimeView) v.findViewById(R.id.end1);
        rows[0].skipBox = (CheckBox) v.findViewById(R.id.skip1);
        rows[0].deleteButton = (ImageButton) v.findViewById(R.id.delete1);
        rows[1].startTime = (DayTimeView) v.findViewById(R.id.start2);
        rows[1].endTime = (DayTimeView) v.findViewById(R.id.end2);
        rows[1].skipBox = (CheckBox) v.findViewById(R.id.skip2);
        rows[1].deleteButton = (ImageButton) v.findViewById(R.id.delete2);
        rows[2].startTime = (DayTimeView) v.findViewById(R.id.start3);
        rows[2].endTime = (DayTimeView) v.findViewById(R.id.end3);
        rows[2].skipBox = (CheckBox) v.findViewById(R.id.skip3);
        rows[2].deleteButton = (ImageButton) v.findViewById(R.id.delete3);
        rows[3].startTime = (DayTimeView) v.findViewById(R.id.start4);
        rows[3].endTime = (DayTimeView) v.findViewById(R.id.end4);
        rows[3].skipBox = (CheckBox) v.findViewById(R.id.skip4);
        rows[3].deleteButton = (ImageButton) v.findViewById(R.id.delete4);
        rows[4].startTime = (DayTimeView) v.findViewById(R.id.start5);
        rows[4].endTime = (DayTimeView) v.findViewById(R.id.end5);
        rows[4].skipBox = (CheckBox) v.findViewById(R.id.skip5);
        rows[4].deleteButton = (ImageButton) v.findViewById(R.id.delete5);
        rows[5].startTime = (DayTimeView) v.findViewById(R.id.start6);
        rows[5].endTime = (DayTimeView) v.findViewById(R.id.end6);
        rows[5].skipBox = (CheckBox) v.findViewById(R.id.skip6);
        rows[5].deleteButton = (ImageButton) v.findViewById(R.id.delete6);
        rows[6].startTime = (DayTimeView) v.findViewById(R.id.start7);
        rows[6].endTime = (DayTimeView) v.findViewById(R.id.end7);
        rows[6].skipBox = (CheckBox) v.findViewById(R.id.skip7);
        rows[6].deleteButton = (ImageButton) v.findViewById(R.id.delete7);

        for (SetbackRow row : rows) {
            row.startTime.setOnTimeChangedListener(timeChangeListener);
            row.endTime.setOnTimeChangedListener(timeChangeListener);
            row.deleteButton.setOnClickListener(deleteClickListener);
            row.skipBox.setOnCheckedChangeListener(skipCheckListener);
        }

        offsetSeekbar.setDelta(true);
        offsetSeekbar.addSliderListener(offsetSeekbarListener);

        // hide skip column if not supported
        BoilerController device = getDevice();
        // Without a device the model is UNKNOWN; column 2, the skip column, collapses unless the
        // model supports skipping.
        BoilerModel type = device == null ? BoilerModel.UNKNOWN : device.getBoilerType();
        boolean showSkip = type.supports(BoilerParameter.SKIP_SETBACK);
        table.setColumnCollapsed(2, !showSkip);
    }

    protected class SetbackRow {

        DayTimeView startTime;
        DayTimeView endTime;
        CheckBox skipBox;
        ImageButton deleteButton;

        /**
         * Builds a fresh window from the views' current values on each call, so callers see edits
         * not yet copied into setbacks.
         */
        TimeWindow getSetback() {
            return new TimeWindow(startTime.getTotalMinutes(), endTime.getTotalMinutes(), skipBox.isChecked());
        }

        void setInvalid(boolean invalid) {
            int resId = invalid ? R.color.setback_table_invalid : R.color.setback_table_valid;
            // Needs context, which onViewCreated sets before any row exists.
            int color = context.getResources().getColor(resId);
            startTime.setBackgroundColor(color);
            endTime.setBackgroundColor(color);
        }
    }
}
