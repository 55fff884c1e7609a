/*
 * Space-heating setback screen built on SetpointFragment. loadSetpoints fills offsetSeekbar and
 * the seven SetpointRow windows from the store's Sh setback accessors, and saveSetpoints writes
 * them back. The send methods compare the edits with the device properties and activate or release
 * daily ids 166 to 178, plus 49 for the offset. These are the same ids the SetbackFragment-based
 * Sh screen uses. onEvents reloads through onResumeSetup when a watched id arrives.
 */
package com.norberex.ui.setup.z;

import android.os.Bundle;
import android.view.View;

import app.common.base.util.Analytics;
import app.limits.RangeProvider;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.TimeWindow;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.SectionTitle;
import com.norberex.ui.views.TemperatureSeekbar;

public class SetbackShFragment extends SetpointFragment {
    /**
     * Saves one window per row at the row's index, then the offset. With no store, nothing is
     * saved.
     */
    @Override
    protected void saveSetpoints() {
        ActiveIdSet store = getPrimaryStore();
        if (store == null) {
            return;
        }
        for (int index = 0; index < rows.length; index++) {
            store.setShSetback(rows[index].window, index);
        }
        store.setShSetbackOffset(offsetSeekbar.getValue());
    }

    @Override
    protected void loadSetpoints() {
        ActiveIdSet store = getPrimaryStore();
        if (store == null) {
            return;
        }
        // An offset of zero makes the day rows unclickable, and any other value makes them
        // clickable. A null offset changes neither the seekbar nor the rows.
        Integer offset = store.getShSetbackOffset();
        if (offset != null) {
            offsetSeekbar.setValue(offset);
            if (offset == 0) {
                setRowsClickable(false);
            } else {
                setRowsClickable(true);
            }
        }
        // rows needs at least seven entries. refreshOffset runs once the rows and seekbar are both
        // set.
        for (int i = 0; i < 7; i++) {
            rows[i].setWindow(store.getShSetback(i));
        }
        refreshOffset();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.getInstance().trackScreen(getHostActivity(), "Setup SH Setback", SetbackShFragment.class);

        SectionTitle sectionTitle = (SectionTitle) view.findViewById(R.id.sectionTitle);
        sectionTitle.setTitle(Strings.getString(R.string.setup_setback_sh_title));

        // Key 49 selects the seekbar range and is the id that sendOffsetUpdate toggles.
        RangeProvider.Range range = getRange(49);
        offsetSeekbar.setRange(range.getMin(), range.getMax());
    }

    @Override
    public String toString() {
        return Strings.getString(R.string.setup_setbacksh_name);
    }

    @Override
    protected void sendSetpointUpdates(SetpointRow[] setpoints) {
        // Without a device there is nothing to compare against, so no id changes state.
        if (device == null) {
            return;
        }
        ActiveIdSet store = getPrimaryStore();
        Disposable prop = device.getProperties();

        for (int day = 0; day < rows.length; day++) {
            if (day < 0 || day >= 7) {
                throw new IllegalArgumentException("Invalid index");
            }
            // Days 0 to 6 map to ids 166 to 178 in steps of two; for example, day 2 gives 170. The
            // same ids are watched in onEvents.
            int event;
            switch (day) {
                case 0:
                    event = 166;
                    break;
                case 1:
                    event = 168;
                    break;
                case 2:
                    event = 170;
                    break;
                case 3:
                    event = 172;
                    break;
                case 4:
                    event = 174;
                    break;
                case 5:
                    event = 176;
                    break;
                case 6:
                    event = 178;
                    break;
                default:
                    event = 0;
                    break;
            }
            // A row whose window differs from the device's Sh window for that day activates the
            // day's id, and a matching one releases it.
            TimeWindow current = ((AylaBoilerProperties) prop).getShSetpointSchedule(day);
            if (!rows[day].window.equals(current)) {
                store.activate(event);
            } else {
                store.release(event);
            }
            // Both windows empty: there is nothing to update.
            if (current != null && rows[day].window.isNonEmpty() == false && current.isNonEmpty() == false) {
                // When the row window and the device window are both empty, the id is released
                // regardless of equals, so empty-to-empty never counts as pending.
                store.release(event);
            }
        }
    }

    @Override
    protected void sendOffsetUpdate(TemperatureSeekbar slider) {
        if (device == null) {
            return;
        }
        ActiveIdSet store = getPrimaryStore();
        Disposable prop = device.getProperties();

        // Id 49 stays active only while the slider value differs from the setback temperature the
        // device reports.
        if (!slider.getValue().equals(((AylaBoilerProperties) prop).getSetbackShTemp())) {
            store.activate(49);
        } else {
            store.release(49);
        }
    }

    @Override
    protected void onEvents(int[] events, Disposable prop) {
        // The first watched id causes one reload and stops the loop. The watched ids are 163, the
        // seven daily ids, and 581 to 587.
        for (int event : events) {
            if (event == 163 || event == 166
                    || event == 168
                    || event == 170
                    || event == 172
                    || event == 174
                    || event == 176
                    || event == 178
                    || event == 581
                    || event == 582
                    || event == 583
                    || event == 584
                    || event == 585
                    || event == 586
                    || event == 587) {
                onResumeSetup();
                break;
            }
        }
    }

}
