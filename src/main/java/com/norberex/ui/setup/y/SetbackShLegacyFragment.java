/*
 * Space-heating setback screen built on SetbackFragment. loadSetbacks copies the offset and seven
 * daily TimeWindows from the primary ActiveIdSet into offsetSeekbar and the setbacks array, and
 * onPauseSetup writes them back in the same order. sendSetbackUpdates and sendOffsetUpdate compare
 * the edited values with what the device view reports. They activate the matching id in the store
 * when the values differ and release it when they match. onEvents reloads the screen through
 * onResumeSetup when any id it watches arrives. Every method that touches the store or device
 * returns early when that object is missing.
 */
package com.norberex.ui.setup.y;

import android.os.Bundle;
import android.view.View;

import shared.lib.util.device.Analytics;
import app.limits.RangeProvider;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.TimeWindow;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.SectionTitle;
import com.norberex.ui.views.TemperatureSeekbar;

public class SetbackShLegacyFragment extends SetbackFragment {

    /**
     * Each day's window is written back at its array index, then the offset. With no store,
     * nothing is saved.
     */
    @Override
    protected void onPauseSetup() {
        ActiveIdSet store = getPrimaryStore();
        if (store == null) {
            return;
        }
        for (int index = 0; index < setbacks.length; index++) {
            store.setPrimarySchedule(setbacks[index], index);
        }
        store.setSetbackShTemp(offsetSeekbar.getValue());
    }

    @Override
    protected void loadSetbacks() {
        ActiveIdSet store = getPrimaryStore();
        if (store == null) {
            return;
        }
        // An offset of zero makes the day rows unclickable, and any other value makes them
        // clickable. A null offset leaves both the seekbar and the row state as they were.
        Integer offset = store.getSetbackShTemp();
        if (offset != null) {
            offsetSeekbar.setValue(offset);
            if (offset == 0) {
                setRowsClickable(false);
            } else {
                setRowsClickable(true);
            }
        }
        // Exactly seven days are read. A day with no stored window gets the shared EMPTY_SETBACK,
        // so after loading the array holds no null.
        for (int i = 0; i < 7; i++) {
            TimeWindow timeWindow = store.getPrimarySchedule(i);
            setbacks[i] = timeWindow != null ? timeWindow : EMPTY_SETBACK;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.getInstance().trackScreen(getActivity(), "Setup SH Setback", SetbackShLegacyFragment.class);

        SectionTitle sectionTitle = (SectionTitle) view.findViewById(R.id.sectionTitle);
        sectionTitle.setTitle(Strings.getString(R.string.setup_setback_sh_title));

        // Key 49 selects the seekbar range here and is also the id that sendOffsetUpdate toggles,
        // so the two stay paired.
        RangeProvider.Range range = getRangeFor(49);
        offsetSeekbar.setRange(range.getMin().intValue(), range.getMax().intValue());
    }

    @Override
    public String toString() {
        return Strings.getString(R.string.setup_setbacksh_name);
    }

    @Override
    protected void sendSetbackUpdates(TimeWindow[] setbacks) {
        // Without a device there is nothing to compare against, so no id changes state.
        if (device == null) {
            return;
        }
        ActiveIdSet store = getPrimaryStore();
        Disposable prop = device.getView();

        for (int day = 0; day < rows.length; day++) {
            if (day < 0 || day >= 7) {
                throw new IllegalArgumentException("Invalid index");
            }
            // Days 0 to 6 map to ids 166 to 178 in steps of two; for example, day 3 gives 172.
            // These are the same daily ids that onEvents listens for.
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
            // The device view is cast to the boiler properties type to read its live window for
            // this day. A differing edit activates the day's id, and an unchanged one releases it.
            TimeWindow current = ((AylaBoilerProperties) prop).getShSetpointSchedule(day);
            if (!this.setbacks[day].equals(current)) {
                store.activate(event);
            } else {
                store.release(event);
            }
            // Both windows empty: there is nothing to update.
            if (current != null && setbacks[day].isNonEmpty() == false && current.isNonEmpty() == false) {
                // When both the edited window and the device window are empty, the id is released
                // even if equals reported a difference, so empty-to-empty never counts as pending.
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
        Disposable prop = device.getView();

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
        // One matching id is enough: the screen reloads once and the loop stops, so several
        // watched ids in one batch still cause a single reload. The watched ids are 163, the seven
        // daily schedule ids, and 581 to 587.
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
