/*
 * Shows and edits a boiler's setpoints across a high-limit slider, a heating panel shared by up to
 * three space-heating pages, a hot-water panel, and two temperature-alert seekbars with a
 * notification checkbox. Pending values live in the ActiveIdSet returned by getPrimaryStore().
 * onResumeSetup copies them into the views, and onPauseSetup copies the views back into the store.
 * While the user edits, the listeners compare each view value with the device's stored
 * AylaBoilerProperties and activate or release a numeric id in the store, so that id is active
 * only while the value differs. The radio listener switches pages by calling onPauseSetup,
 * swapping the panel and then calling onResumeSetup. The loaded flag keeps the slider and seekbar
 * listeners idle while onResumeSetup is writing into the views.
 */
package com.norberex.ui.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;
import app.log.AppLog;
import app.limits.RangeProvider;
import com.norberex.ayla.BoilerNotificationManager;
import com.norberex.ayla.ShareManager;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.Contact;
import com.norberex.boiler.Notification;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.views.HighLimitSlider;
import com.norberex.ui.views.MrhlSlider;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.TemperatureSeekbar;
import com.norberex.ui.views.Thumb;

/**
 * Relies on fields and helpers from BaseSetupFragment (device, getPrimaryStore, getDeviceStatus).
 * Only the views that onViewCreated leaves non-null take part in loading and saving.
 */
public class SetpointsFragment extends BaseSetupFragment
{
    /**
     * onResumeSetup clears this at its start and sets it at its end. setpointListener and
     * rangeListener return early while it is false, so values pushed into the views during a load
     * never activate or release ids.
     */
    private boolean loaded;

    private CheckBox systemSupplyAlertCheck;
    private TemperatureSeekbar systemSupplySeekbar;
    private CheckBox hwTankAlertCheck;
    private TemperatureSeekbar hwTankSeekbar;

    private CheckBox temperatureAlertCheck;

    /**
     * Has a single instance that serves the sh1, sh2 and sh3 pages. radioListener.selectedId
     * decides which store slots its setpoint, diff and offset are read from and written to.
     */
    private SetpointsLayout heatingPanel;
    /**
     * After onViewCreated, at most one of highLimitSlider and mrhlSlider is non-null, depending on
     * whether the boiler supports ARHL. Code that touches either one must null-check it.
     */
    private HighLimitSlider highLimitSlider;
    private MrhlSlider mrhlSlider;
    private FrameLayout contentHolder;

    /**
     * Shown in contentHolder only when the hwgRadio page is selected. It still exists on the
     * heating pages, so onResumeSetup loads its values whichever page is showing.
     */
    private HotWaterSetpointsView hotWaterPanel;

    /**
     * Runs when a thumb is dropped on any registered slider. It finds the slider and thumb, then
     * compares the shown value with the matching stored property: id N is activated if they differ
     * and released if they match. Dragging a value away and back therefore clears the change mark.
     */
    private final MultiSlider2.ThumbListener setpointListener = new MultiSlider2.ThumbListener()
    {
        // Both are reassigned on every drop and are used only inside onThumbStopDrag.
        ActiveIdSet activeIds;
        Disposable properties;

        @Override
        public void onThumbStartDrag(MultiSlider2 slider, Thumb thumb)
        {
            // clear any focus condition, or value may not update after leaving the boiler slider
            if(hwTankSeekbar != null)
            {
                hwTankSeekbar.clearFocus();
            }
        }

        @Override
        public void onThumbStopDrag(MultiSlider2 slider, Thumb thumb)
        {
            // Drops that happen with no device, or during a load, leave the store's ids untouched.
            if(device == null) { return; }
            if(!loaded) { return; }

            activeIds = getPrimaryStore();
            properties = device.getView();

            // Check high limit settings
            if(slider.equals(highLimitSlider))
            {
                // On the high limit slider, thumbs are identified by their label text, not by
                // object. getLowValue() carries the low (ARHL) value and getHighValue() the high
                // (MRHL) value, matching what onPauseSetup stores.
                if(thumb.getLabel().equals(Strings.getString(R.string.setup_setpoints_arhl_thumb))) //low
                {
                    // Example: stored ARHL 180, thumb dropped at 170, so id 31 is activated.
                    // Dragging back to 180 and dropping again releases it.
                    if(!highLimitSlider.getLowValue().equals(((AylaBoilerProperties) properties).getSetpointArhl()))
                    {
                        activeIds.activate(31);
                    }
                    else
                    {
                        activeIds.release(31);
                    }
                }
                else if(thumb.getLabel().equals(Strings.getString(R.string.setup_setpoints_mrhl_thumb))) //high
                {
                    if(!highLimitSlider.getHighValue().equals(((AylaBoilerProperties) properties).getSetpointMrhl()))
                    {
                        activeIds.activate(37);
                    }
                    else
                    {
                        activeIds.release(37);
                    }
                }
            }

            // This is a separate if rather than an else-if. A highLimitSlider drop therefore also
            // runs through the chain below, but no later branch matches that slider.
            if(slider.equals(mrhlSlider))
            {
                if(thumb.getLabel().equals(Strings.getString(R.string.setup_setpoints_mrhl_thumb))) //high
                {
                    if(!mrhlSlider.getHighValue().equals(((AylaBoilerProperties) properties).getSetpointMrhl()))
                    {
                        activeIds.activate(37);
                    }
                    else
                    {
                        activeIds.release(37);
                    }
                }
            }
            else if(slider.equals(heatingPanel.getSetpointSlider()))
            {
                // The heating setpoint slider carries three thumbs, told apart by object identity.
                // Min and max are shared by all three heating pages, so ids 48 and 47 do not
                // depend on the radio selection.
                if(thumb.equals(heatingPanel.getMinThumb()))
                {
                    if(!heatingPanel.getMinValue().equals(((AylaBoilerProperties) properties).getSetpointShMin()))
                    {
                        activeIds.activate(48);
                    }
                    else
                    {
                        activeIds.release(48);
                    }
                }
                else if(thumb.equals(heatingPanel.getMaxThumb()))
                {
                    if(!heatingPanel.getMaxValue().equals(((AylaBoilerProperties) properties).getSetpointShMax()))
                    {
                        activeIds.activate(47);
                    }
                    else
                    {
                        activeIds.release(47);
                    }
                }
                else if(thumb.equals(heatingPanel.getSetpointThumb()))
                {
                    // The same setpoint thumb maps to a different stored property and id for each
                    // heating page: sh1 uses 38, sh2 uses 41 and sh3 uses 44. A selection of
                    // hwgRadio matches none of them and changes nothing.
                    if(radioListener.selectedId == R.id.sh1Radio)
                    {
                        if(!heatingPanel.getSetpoint().equals(((AylaBoilerProperties) properties).getSetpointSh1()))
                        {
                            activeIds.activate(38);
                        }
                        else
                        {
                            activeIds.release(38);
                        }
                    }
                    else if(radioListener.selectedId == R.id.sh2Radio)
                    {
                        if(!heatingPanel.getSetpoint().equals(((AylaBoilerProperties) properties).getSetpointSh2()))
                        {
                            activeIds.activate(41);
                        }
                        else
                        {
                            activeIds.release(41);
                        }
                    }
                    else if(radioListener.selectedId == R.id.sh3Radio)
                    {
                        if(!heatingPanel.getSetpoint().equals(((AylaBoilerProperties) properties).getSetpointSh3()))
                        {
                            activeIds.activate(44);
                        }
                        else
                        {
                            activeIds.release(44);
                        }
                    }
                }
            }
            else if(slider.equals(heatingPanel.getOffsetSlider()))
            {
                // Diff and offset also depend on the page. Diff uses ids 40, 43 and 46, and offset
                // uses 39, 42 and 45, for sh1 to sh3.
                if(thumb.equals(heatingPanel.getDiffThumb()))
                {
                    if(radioListener.selectedId == R.id.sh1Radio)
                    {
                        if(!heatingPanel.getDiff().equals(((AylaBoilerProperties) properties).getSetpointSh1Diff()))
                        {
                            activeIds.activate(40);
                        }
                        else
                        {
                            activeIds.release(40);
                        }
                    }
                    else if(radioListener.selectedId == R.id.sh2Radio)
                    {
                        if(!heatingPanel.getDiff().equals(((AylaBoilerProperties) properties).getSetpointSh2Diff()))
                        {
                            activeIds.activate(43);
                        }
                        else
                        {
                            activeIds.release(43);
                        }
                    }
                    else if(radioListener.selectedId == R.id.sh3Radio)
                    {
                        if(!heatingPanel.getDiff().equals(((AylaBoilerProperties) properties).getSetpointSh3Diff()))
                        {
                            activeIds.activate(46);
                        }
                        else
                        {
                            activeIds.release(46);
                        }
                    }
                }
                else if(thumb.equals(heatingPanel.getOffsetThumb()))
                {
                    if(radioListener.selectedId == R.id.sh1Radio)
                    {
                        if(!heatingPanel.getOffset().equals(((AylaBoilerProperties) properties).getSetpointSh1Offset()))
                        {
                            activeIds.activate(39);
                        }
                        else
                        {
                            activeIds.release(39);
                        }
                    }
                    else if(radioListener.selectedId == R.id.sh2Radio)
                    {
                        if(!heatingPanel.getOffset().equals(((AylaBoilerProperties) properties).getSetpointSh2Offset()))
                        {
                            activeIds.activate(42);
                        }
                        else
                        {
                            activeIds.release(42);
                        }
                    }
                    else if(radioListener.selectedId == R.id.sh3Radio)
                    {
                        if(!heatingPanel.getOffset().equals(((AylaBoilerProperties) properties).getSetpointSh3Offset()))
                        {
                            activeIds.activate(45);
                        }
                        else
                        {
                            activeIds.release(45);
                        }
                    }
                }
            }

            // Check HOT WATER settings
            else if(slider.equals(hotWaterPanel.getBoilerSlider()))
            {
                // Hot-water boiler setpoint (id 32). Its lower and upper offsets on the diff
                // slider below use ids 33 and 36.
                if(thumb.equals(hotWaterPanel.getBoilerSetpointThumb()))
                {
                    if(!hotWaterPanel.getBoilerSetpoint().equals(((AylaBoilerProperties) properties).getSetpointHw()))
                    {
                        activeIds.activate(32);
                    }
                    else
                    {
                        activeIds.release(32);
                    }
                }
            }
            else if(slider.equals(hotWaterPanel.getBoilerDiffSlider()))
            {
                if(thumb.equals(hotWaterPanel.getBoilerLowerOffsetThumb()))
                {
                    if(!hotWaterPanel.getBoilerLowerOffset().equals(((AylaBoilerProperties) properties).getSetpointHwDiff()))
                    {
                        activeIds.activate(33);
                    }
                    else
                    {
                        activeIds.release(33);
                    }
                }
                else if(thumb.equals(hotWaterPanel.getBoilerUpperOffsetThumb()))
                {
                    if(!hotWaterPanel.getBoilerUpperOffset().equals(((AylaBoilerProperties) properties).getSetpointHwOffset()))
                    {
                        activeIds.activate(36);
                    }
                    else
                    {
                        activeIds.release(36);
                    }
                }
            }
            else if(slider.equals(hotWaterPanel.getTankSlider()))
            {
                // The tank slider holds the tank setpoint (id 103) and the tank min and max (ids
                // 34 and 35).
                if(thumb.equals(hotWaterPanel.getTankSetpointThumb()))
                {
                    if(!hotWaterPanel.getTankSetpoint().equals(((AylaBoilerProperties) properties).getSetpointHwTankTemp()))
                    {
                        activeIds.activate(103);
                    }
                    else
                    {
                        activeIds.release(103);
                    }
                }
                else if(thumb.equals(hotWaterPanel.getTankMinThumb()))
                {
                    if(!hotWaterPanel.getTankMin().equals(((AylaBoilerProperties) properties).getSetpointHwMin()))
                    {
                        activeIds.activate(34);
                    }
                    else
                    {
                        activeIds.release(34);
                    }
                }
                else if(thumb.equals(hotWaterPanel.getTankMaxThumb()))
                {
                    if(!hotWaterPanel.getTankMax().equals(((AylaBoilerProperties) properties).getSetpointHwMax()))
                    {
                        activeIds.activate(35);
                    }
                    else
                    {
                        activeIds.release(35);
                    }
                }
            }
            else if(slider.equals(hotWaterPanel.getTankDiffSlider()))
            {
                // Tank offsets change the upper bound of the hot-water tank alert seekbar. The
                // range is recomputed here, before the id check, so the alert's ceiling follows
                // the new lower offset.
                updateAlertRange();
                if(thumb.equals(hotWaterPanel.getTankLowerOffsetThumb()))
                {
                    if(!hotWaterPanel.getTankLowerOffset().equals(((AylaBoilerProperties) properties).getSetpointHwTankDiff()))
                    {
                        activeIds.activate(143);
                    }
                    else
                    {
                        activeIds.release(143);
                    }
                    updateAlertRange();
                }
                else if(thumb.equals(hotWaterPanel.getTankUpperOffsetThumb()))
                {
                    if(!hotWaterPanel.getTankUpperOffset().equals(((AylaBoilerProperties) properties).getSetpointHwTankOffset()))
                    {
                        activeIds.activate(144);
                    }
                    else
                    {
                        activeIds.release(144);
                    }
                }
            }
        }
    };

    /**
     * Called when a temperature-alert seekbar moves. It marks id 191 (system supply) or 192
     * (hot-water tank) active while the seekbar differs from the stored alert temperature. Unlike
     * setpointListener, it does not check device for null before calling getView.
     */
    private final RangedSeekbar.ValueListener rangeListener = new RangedSeekbar.ValueListener()
    {
        private ActiveIdSet activeIds;
        private Disposable properties;

        @Override
        public void onValueChanged(RangedSeekbar seek, int progress)
        {
            if(!loaded) { return; }
            properties = device.getView();

            activeIds = getPrimaryStore();

            if(seek.equals(systemSupplySeekbar))
            {
                if(!systemSupplySeekbar.getValue().equals(((AylaBoilerProperties) properties).getAlertTempSystemSupply()))
                {
                    activeIds.activate(191);
                }
                else
                {
                    activeIds.release(191);
                }
            }
            else if(seek.equals(hwTankSeekbar))
            {
                if(!hwTankSeekbar.getValue().equals(((AylaBoilerProperties) properties).getAlertTempHwTank()))
                {
                    activeIds.activate(192);
                }
                else
                {
                    activeIds.release(192);
                }
            }
        }

    };

    private CompoundButton.OnCheckedChangeListener alertCheckListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean checked)
        {
            // All three checkboxes share this listener. Any other button that calls it is ignored.
            if( v == systemSupplyAlertCheck || v == hwTankAlertCheck || v == temperatureAlertCheck )
            {
                ActiveIdSet activeIds = getPrimaryStore();

                // Each null check returns before anything is written, so a box toggled with no
                // store, device or properties changes only its own checked state.
                if(activeIds == null) { return; }
                if(device == null) { return; }

                Disposable properties = device.getView();
                if(properties == null) { return; }


                if(v == systemSupplyAlertCheck)
                {
                    Integer newValue;
                    Integer currentValue = activeIds.getAlertTempSystemSupply();
                    Integer storedValue = ((AylaBoilerProperties) properties).getAlertTempSystemSupply();
                    // The pending value wins over the stored one. Only if no pending value exists
                    // is the stored value used as the starting point.
                    currentValue = currentValue != null ? currentValue : storedValue;

                    if(checked)
                    {
                        // A current value of 40 or more is kept when the box is checked. Otherwise
                        // the seekbar's own value, from refreshText(), becomes the alert
                        // temperature, so turning an alert on never starts below the seekbar's
                        // range.
                        if(currentValue != null && currentValue >= 40)
                        {
                            newValue = currentValue;
                        }
                        else
                        {
                            newValue = systemSupplySeekbar.refreshText();
                        }
                        systemSupplySeekbar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Unchecking stores 32, which onResumeSetup treats as disabled because it
                        // is below 40.
                        newValue = 32;
                        systemSupplySeekbar.setVisibility(View.GONE);
                    }
                    activeIds.setAlertTempSystemSupply(newValue);
                    systemSupplySeekbar.setValue(newValue);

                    // Example: stored 32, and the user checks the box with the seekbar at 45.
                    // newValue becomes 45, so id 191 is activated. Unchecking again gives 32 and
                    // releases it.
                    if(newValue.equals(storedValue))
                    {
                        activeIds.release(191);
                    }
                    else
                    {
                        activeIds.activate(191);
                    }

                }
                else if(v == hwTankAlertCheck)
                {
                    Integer newValue;
                    Integer storedValue = ((AylaBoilerProperties) properties).getAlertTempHwTank();
                    Integer currentValue = activeIds.getAlertTempHwTank();
                    currentValue = currentValue != null ? currentValue : storedValue;

                    if(checked)
                    {
                        if(currentValue != null && currentValue >= 40)
                        {
                            newValue = currentValue;
                        }
                        else
                        {
                            newValue = hwTankSeekbar.refreshText();
                        }
                        hwTankSeekbar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        newValue = 32;
                        hwTankSeekbar.setVisibility(View.GONE);
                    }
                    activeIds.setAlertTempHwTank(newValue);
                    hwTankSeekbar.setValue(newValue);

                    if(newValue.equals(storedValue))
                    {
                        activeIds.release(192);
                    }
                    else
                    {
                        activeIds.activate(192);
                    }
                }
                else if(v == temperatureAlertCheck)
                {
                    // Only a press on the box continues past this point. The setChecked call that
                    // onResumeSetup makes on this box is ignored, so loading never rewrites the
                    // notification destination.
                    if(!v.isPressed()) { return; }
                    // onPauseSetup writes or clears the temperature-alert destination from this
                    // box's new state. hasPendingChanges then tells whether that differs from what
                    // the device has.
                    onPauseSetup();

                    BoilerNotificationManager notifications = (BoilerNotificationManager) device.getSettings();
                    if(notifications.hasPendingChanges())
                    {
                        activeIds.activate(406);
                    }
                    else
                    {
                        activeIds.release(406);
                    }
                }
            }
        }
    };

    /**
     * Holds the selected page id that onPauseSetup, onResumeSetup and setpointListener read. It is
     * final, so onViewCreated changes its fields rather than replacing it.
     */
    private final SetpointsRadioListener radioListener = new SetpointsRadioListener();



    /**
     * Narrows the hot-water tank alert seekbar so the alert cannot be set too close to the tank's
     * working range. The lower bound stays 40 and the upper bound is derived from the current tank
     * setpoint and lower offset.
     */
    private void updateAlertRange()
    {
        if(hwTankSeekbar == null) { return; }
        if(hotWaterPanel == null) { return; }
        // Both values are unboxed in the arithmetic below, so the panel must return non-null
        // values here.
        Integer t = hotWaterPanel.getTankSetpoint();
        Integer d = hotWaterPanel.getTankLowerOffset();

        // max (ceiling) is tank setpoint - lower offset - 10 (to provide range for alert)
        Integer max = Math.max(40, (t - d) - 10);
        // Example: tank setpoint 60 and lower offset 5 give 60 - 5 - 10 = 45, so the range becomes
        // 40 to 45. Setpoint 50 with offset 5 gives 35, which is raised to 40, so the range
        // becomes 40 to 40. The ceiling can also go above the 60 set in onViewCreated; for
        // example, 90 with offset 5 gives 75.
        hwTankSeekbar.setRange(40, max);
    }


    /**
     * Adds changes pending to the setup pending changes collection
     */
    @Override
    protected void onPauseSetup()
    {
        // save pending changes before pausing
        ActiveIdSet activeIds = getPrimaryStore();
        // Without a pending store nothing is saved, including the notification destination.
        if( activeIds == null ) { return; }

        // onViewCreated nulls one of the two sliders, so only one of these blocks runs. Both write
        // the high limit through setSetpointMrhl.
        if(highLimitSlider != null)
        {
            activeIds.setSetpointArhl(highLimitSlider.getLowValue());
            activeIds.setSetpointMrhl(highLimitSlider.getHighValue());
        }

        if(mrhlSlider != null)
        {
            activeIds.setSetpointMrhl(mrhlSlider.getHighValue());
        }


        // The heating panel's current min and max apply to every heating page. The three stored
        // heating setpoints are clamped to them, so a page not currently shown still ends up
        // inside the new bounds.
        int min = heatingPanel.getMinValue();
        int max = heatingPanel.getMaxValue();

        Integer sh1 = activeIds.getSetpointSh1();
        Integer sh2 = activeIds.getSetpointSh2();
        Integer sh3 = activeIds.getSetpointSh3();

        // min/max checks
        if(sh1 != null)
        {
            // Example: min 100 and max 180 with a pending sh1 of 90 stores 100, and a pending sh1
            // of 200 stores 180. A null slot is left null.
            if(sh1 < min)
            {
                activeIds.setSetpointSh1(min);
            }
            else if(sh1 > max)
            {
                activeIds.setSetpointSh1(max);
            }
        }
        if(sh2 != null)
        {
            if(sh2 < min)
            {
                activeIds.setSetpointSh2(min);
            }
            else if(sh2 > max)
            {
                activeIds.setSetpointSh2(max);
            }
        }
        if(sh3 != null)
        {
            if(sh3 < min)
            {
                activeIds.setSetpointSh3(min);
            }
            else if(sh3 > max)
            {
                activeIds.setSetpointSh3(max);
            }
        }


        // Only the page that is currently selected is copied from its panel. Other pages keep what
        // the store already holds. For a heating page, this runs after the clamping above, so the
        // shown page's setpoint overwrites any clamp applied to it.
        if(radioListener.selectedId == R.id.hwgRadio)
        {
            activeIds.setSetpointHw(hotWaterPanel.getBoilerSetpoint());
            activeIds.setSetpointHwTankTemp(hotWaterPanel.getTankSetpoint());
            activeIds.setSetpointHwMin(hotWaterPanel.getTankMin());
            activeIds.setSetpointHwMax(hotWaterPanel.getTankMax());
            activeIds.setSetpointHwTankDiff(hotWaterPanel.getTankLowerOffset());
            activeIds.setSetpointHwTankOffset(hotWaterPanel.getTankUpperOffset());
        }
        else if(radioListener.selectedId == R.id.sh1Radio)
        {
            activeIds.setSetpointSh1(heatingPanel.getSetpoint());
            activeIds.setSetpointSh1Diff(heatingPanel.getDiff());
            activeIds.setSetpointSh1Offset(heatingPanel.getOffset());
            activeIds.setSetpointShMin(min);
            activeIds.setSetpointShMax(max);
        }
        else if(radioListener.selectedId == R.id.sh2Radio)
        {
            activeIds.setSetpointSh2(heatingPanel.getSetpoint());
            activeIds.setSetpointSh2Diff(heatingPanel.getDiff());
            activeIds.setSetpointSh2Offset(heatingPanel.getOffset());
            activeIds.setSetpointShMin(min);
            activeIds.setSetpointShMax(max);
        }
        else if(radioListener.selectedId == R.id.sh3Radio)
        {
            activeIds.setSetpointSh3(heatingPanel.getSetpoint());
            activeIds.setSetpointSh3Diff(heatingPanel.getDiff());
            activeIds.setSetpointSh3Offset(heatingPanel.getOffset());
            activeIds.setSetpointShMin(min);
            activeIds.setSetpointShMax(max);
        }

        // a disabled alert is stored as 32; an alert is stored only when the user changed it
        if(systemSupplySeekbar != null && activeIds.isActive(191))
        {
            // The alert values are written only when id 191 or 192 is active, that is, only when a
            // listener saw a difference from the stored value. An unchecked box stores 32 whatever
            // the seekbar shows.
            activeIds.setAlertTempSystemSupply(systemSupplyAlertCheck.isChecked() ? systemSupplySeekbar.getValue().intValue() : 32);
        }
        if(hwTankSeekbar != null && activeIds.isActive(192))
        {
            activeIds.setAlertTempHwTank(hwTankAlertCheck.isChecked() ? hwTankSeekbar.getValue().intValue() : 32);
        }

        // This is null when the device was not connected at onViewCreated, and in that case the
        // destination is left as it is.
        if(temperatureAlertCheck != null)
        {
            if(device != null)
            {
                AlarmEvents settings = device.getSettings();
                Disposable properties = device.getView();
                // Clearing the box removes the temperature-alert destination by setting it to
                // null.
                if(!temperatureAlertCheck.isChecked())
                {
                    ((BoilerNotificationManager) settings).setDestination(AlarmEvents.AlarmType.TEMPERATURE_ALERT, null);
                }
                else
                {
                    Contact storedContact = null;
                    Contact pendingContact = null;
                    // With a grant, the current user's contact is found by matching the grant name
                    // against the contact names. Without a grant, the service-manager contact is
                    // used instead.
                    if(!((ShareManager) device.getStatus()).hasNoGrant())
                    {
                        // find the contact slots that belong to the current user
                        String email = ((ShareManager) device.getStatus()).getCurrentGrant().getName().trim();
                        // Looks through contact slots 0 to 2 of the stored properties. The first
                        // slot whose trimmed name equals the grant name, ignoring case, is taken.
                        // Empty slots are skipped.
                        for(int i = 0; i < 3; i++)
                        {
                            Contact candidate = ((AylaBoilerProperties) properties).getServiceContact(i);
                            if(candidate != null && candidate.getName().trim().equalsIgnoreCase(email))
                            {
                                storedContact = candidate;
                                break;
                            }
                        }
                        // Makes the same search in the pending store, so a contact edited but not
                        // yet saved can take precedence below.
                        for(int i = 0; i < 3; i++)
                        {
                            Contact candidate = activeIds.getServiceContact(i);
                            if(candidate != null && candidate.getName().trim().equalsIgnoreCase(email))
                            {
                                pendingContact = candidate;
                                break;
                            }
                        }
                    }
                    else
                    {
                        storedContact = ((AylaBoilerProperties) properties).getServiceManagerContact();
                        pendingContact = activeIds.getServiceManagerContact();
                    }

                    // pending changes take precedence over the stored contact
                    Contact contact = storedContact;
                    if(pendingContact != null)
                    {
                        contact = pendingContact;
                    }
                    // When neither the store nor the device has a matching contact, the event is
                    // logged and the current grant itself is used as the contact.
                    if(contact == null)
                    {
                        AppLog.errorAndRecord("SetpointsFragment", "Could not find contact info to create temperature alert notification!");
                        contact = ((ShareManager) device.getStatus()).getCurrentGrant();
                    }

                    // A contact whose tag flag is set gets an SMS notification addressed to the
                    // tag's text. Any other contact gets an email addressed to its name.
                    Notification notification = contact.getTag().isFlag()
                            ? new Notification(Notification.NotificationChannel.SMS, contact.getTag().getText())
                            : new Notification(Notification.NotificationChannel.EMAIL, contact.getName());
                    ((BoilerNotificationManager) settings).setDestination(AlarmEvents.AlarmType.TEMPERATURE_ALERT, notification);
                }
            }
        }
    }

    /**
     * Loads the pending (or stored) values into the views
     */
    @Override
    protected void onResumeSetup()
    {
        // Cleared first, so listeners fired by the setters below see a load in progress and do not
        // touch the ids.
        loaded = false;
        ActiveIdSet activeIds = getPrimaryStore();
        if(activeIds == null) { return; }

        // Every value is applied only when the store holds it. A null leaves the view showing
        // whatever it already had.
        if(activeIds.getSetpointArhl() != null)
        {
            if(highLimitSlider != null)
            {
                highLimitSlider.setLowValue(activeIds.getSetpointArhl());
            }
        }
        if(activeIds.getSetpointMrhl() != null)
        {
            if(highLimitSlider != null)
            {
                highLimitSlider.setHighValue(activeIds.getSetpointMrhl());
            }
            else if(mrhlSlider != null)
            {
                mrhlSlider.setHighValue(activeIds.getSetpointMrhl());
            }
        }

        // Min and max are loaded before the heating setpoint, so the panel already has the right
        // bounds when the setpoint arrives.
        if(activeIds.getSetpointShMin() != null)
        {
            heatingPanel.setMinValue(activeIds.getSetpointShMin());
        }
        if(activeIds.getSetpointShMax() != null)
        {
            heatingPanel.setMaxValue(activeIds.getSetpointShMax());
        }

        // The heating slots are loaded only for a heating page. A selection other than sh2Radio or
        // sh3Radio falls back to the sh1 slots.
        if(radioListener.selectedId != R.id.hwgRadio)
        {
            Integer setpoint;
            Integer offset;
            Integer diff;
            if(radioListener.selectedId == R.id.sh3Radio)
            {
                setpoint = activeIds.getSetpointSh3();
                offset = activeIds.getSetpointSh3Offset();
                diff = activeIds.getSetpointSh3Diff();
            }
            else if(radioListener.selectedId == R.id.sh2Radio)
            {
                setpoint = activeIds.getSetpointSh2();
                offset = activeIds.getSetpointSh2Offset();
                diff = activeIds.getSetpointSh2Diff();
            }
            else
            {
                setpoint = activeIds.getSetpointSh1();
                offset = activeIds.getSetpointSh1Offset();
                diff = activeIds.getSetpointSh1Diff();
            }

            if(setpoint != null)
            {
                heatingPanel.setSetpoint(setpoint);
            }
            if(offset != null)
            {
                heatingPanel.setOffset(offset);
            }
            if(diff != null)
            {
                heatingPanel.setDiff(diff);
            }
        }

        // The hot-water panel is loaded on every page, even though it is shown only under
        // hwgRadio.
        if(activeIds.getSetpointHwMin() != null)
        {
            hotWaterPanel.setTankMin(activeIds.getSetpointHwMin());
        }
        if(activeIds.getSetpointHwMax() != null)
        {
            hotWaterPanel.setTankMax(activeIds.getSetpointHwMax());
        }
        if(activeIds.getSetpointHw() != null)
        {
            hotWaterPanel.setBoilerSetpoint(activeIds.getSetpointHw());
        }
        if(activeIds.getSetpointHwOffset() != null)
        {
            hotWaterPanel.setBoilerUpperOffset(activeIds.getSetpointHwOffset());
        }
        if(activeIds.getSetpointHwDiff() != null)
        {
            hotWaterPanel.setBoilerLowerOffset(activeIds.getSetpointHwDiff());
        }
        if(activeIds.getSetpointHwTankTemp() != null)
        {
            hotWaterPanel.setTankSetpoint(activeIds.getSetpointHwTankTemp());
        }
        if(activeIds.getSetpointHwTankOffset() != null)
        {
            hotWaterPanel.setTankUpperOffset(activeIds.getSetpointHwTankOffset());
        }
        // The tank setpoint and lower offset are set before updateAlertRange runs, so the alert
        // ceiling is computed from the loaded values.
        if(activeIds.getSetpointHwTankDiff() != null)
        {
            hotWaterPanel.setTankLowerOffset(activeIds.getSetpointHwTankDiff());
        }

        // This must come before the hot-water tank alert value is set below. Otherwise the seekbar
        // would still have its previous range.
        updateAlertRange();

        // alerts below 40 are treated as disabled
        if(systemSupplySeekbar != null)
        {
            // A missing value, or one below 40, unchecks the box and hides the seekbar. The
            // seekbar's value is then left as it was.
            Integer alertTemp = activeIds.getAlertTempSystemSupply();
            if(alertTemp != null && alertTemp >= 40)
            {
                systemSupplyAlertCheck.setChecked(true);
                systemSupplySeekbar.setVisibility(View.VISIBLE);
                systemSupplySeekbar.setValue(alertTemp);
            }
            else
            {
                systemSupplyAlertCheck.setChecked(false);
                systemSupplySeekbar.setVisibility(View.GONE);
            }
        }

        if(hwTankSeekbar != null)
        {
            Integer alertTemp = activeIds.getAlertTempHwTank();
            if(alertTemp != null && alertTemp >= 40)
            {
                hwTankAlertCheck.setChecked(true);
                hwTankSeekbar.setVisibility(View.VISIBLE);
                hwTankSeekbar.setValue(alertTemp);
            }
            else
            {
                hwTankAlertCheck.setChecked(false);
                hwTankSeekbar.setVisibility(View.GONE);
            }
        }

        // The box is checked exactly when a temperature-alert destination exists. This setChecked
        // reaches alertCheckListener, but without a press it returns early.
        if(temperatureAlertCheck != null)
        {
            AlarmEvents settings;
            if(device == null)
            {
                settings = null;
            }
            else
            {
                settings = device.getSettings();
            }
            if(settings != null)
            {
                temperatureAlertCheck.setChecked(((BoilerNotificationManager) settings).getDestination(AlarmEvents.AlarmType.TEMPERATURE_ALERT) != null);
            }
        }

        // Set only when the method reaches its end. An early return because the store is null
        // leaves the listeners disabled until a later load succeeds.
        loaded = true;
    }

    @Override
    public String toString()
    {
        // Supplies the title text for this setup page.
        return Strings.getString(R.string.setup_setpoints_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout must contain every id that onViewCreated looks up, or those lookups
        // return null.
        return inflater.inflate(R.layout.setup_setpoints_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Builds the panels and chooses which sliders, pages and alert views exist from the
        // boiler's capabilities. Views a capability rules out are removed and their fields nulled,
        // so the save and load methods skip them.
        Analytics.getInstance().trackScreen(getActivity(), "Setup Setpoints", SetpointsFragment.class);
        Context context = view.getContext();
        loaded = false;
        BoilerModel capabilities = getDeviceStatus();

        // Both panels share setpointListener, so their thumb drops go through the same id
        // bookkeeping as the high-limit sliders.
        heatingPanel = new SetpointsLayout(context, device, setpointListener);
        hotWaterPanel = new HotWaterSetpointsView(context, device, setpointListener);
        highLimitSlider = (HighLimitSlider) view.findViewById(R.id.highLimit);
        mrhlSlider = (MrhlSlider) view.findViewById(R.id.mrhlSlider);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.graph_radio_group);
        contentHolder = (FrameLayout) view.findViewById(R.id.viewHolder);
        RadioButton sh1Button = (RadioButton) view.findViewById(R.id.sh1Radio);
        RadioButton sh2Button = (RadioButton) view.findViewById(R.id.sh2Radio);
        RadioButton sh3Button = (RadioButton) view.findViewById(R.id.sh3Radio);
        LinearLayout setpointLayout = (LinearLayout) view.findViewById(R.id.setpointLayout);

        ((RadioButton) view.findViewById(R.id.hwgRadio)).setText(Strings.getUnitString(R.string.setup_setpoints_dhw, capabilities));

        // Without SH2_SETPOINT support there is a single heating page. Its button label depends on
        // cold-day support, and the sh2 and sh3 buttons are removed. With no heating support at
        // all, the hot-water page is the only one shown.
        if(capabilities.supports(BoilerParameter.SH_SETPOINT))
        {
            radioListener.selectedId = R.id.sh1Radio;
            if(!capabilities.supports(BoilerParameter.SH2_SETPOINT))
            {
                if(capabilities.supports(BoilerParameter.SH_SETPOINT_COLD_DAY))
                {
                    sh1Button.setText(Strings.getString(R.string.setup_setpoints_sh_cold_day));
                }
                else
                {
                    sh1Button.setText(Strings.getString(R.string.setup_setpoints_sh));
                }
                radioGroup.removeView(sh2Button);
                radioGroup.removeView(sh3Button);
            }
        }
        else
        {
            radioListener.selectedId = R.id.hwgRadio;
            setpointLayout.setVisibility(View.GONE);
        }

        // select the initial page without saving the (still empty) views
        radioListener.saveOnChange = false;
        // check() triggers onCheckedChanged, which swaps in the panel and calls onResumeSetup.
        // saveOnChange is restored afterwards, so later user switches save the page they leave.
        radioGroup.setOnCheckedChangeListener(radioListener);
        radioGroup.check(radioListener.selectedId);
        radioListener.saveOnChange = true;

        // With ARHL support, the two-thumb high-limit slider is kept. Otherwise the single-thumb
        // MRHL slider is kept. The removal below assumes both sliders share one parent view.
        if(capabilities.supports(BoilerParameter.ARHL))
        {
            ((ViewGroup) mrhlSlider.getParent()).removeView(mrhlSlider);
            mrhlSlider = null;
            if(device != null)
            {
                highLimitSlider.applyBoilerSettings(device);
                highLimitSlider.addListener(setpointListener);
            }
        }
        else
        {
            ((ViewGroup) mrhlSlider.getParent()).removeView(highLimitSlider);
            highLimitSlider = null;
            if(device != null)
            {
                // The MRHL slider takes its bounds from the display range for setting 37,
                // converted with LimitUtil.toDisplay. If no range is returned, the slider keeps
                // its default bounds.
                RangeProvider.Range range = device.getDisplay().getRangeForSetting(37);
                if(range != null)
                {
                    mrhlSlider.setRange(LimitUtil.toDisplay(range.getMin()), LimitUtil.toDisplay(range.getMax()), null);
                }
                mrhlSlider.addListener(setpointListener);
            }
        }

        LinearLayout alertsSection = (LinearLayout) view.findViewById(R.id.tempAlertsSection);
        temperatureAlertCheck = (CheckBox) view.findViewById(R.id.temperature_alerts_me);
        systemSupplySeekbar = (TemperatureSeekbar) view.findViewById(R.id.system_supply_alert_temp);
        systemSupplyAlertCheck = (CheckBox) view.findViewById(R.id.system_supply_alert_enable);
        hwTankSeekbar = (TemperatureSeekbar) view.findViewById(R.id.hw_tank_alert_temp);
        hwTankAlertCheck = (CheckBox) view.findViewById(R.id.hw_tank_alert_enable);

        // Alert controls are wired up only for a connected device. Otherwise the whole section is
        // hidden and the fields are nulled, so loading and saving skip the alerts.
        if(device != null && device.isConnected())
        {
            temperatureAlertCheck.setOnCheckedChangeListener(alertCheckListener);
            if(capabilities.supports(BoilerParameter.SYSTEM_SUPPLY_TEMP))
            {
                systemSupplySeekbar.setRange(40, 60);
                systemSupplySeekbar.addSliderListener(rangeListener);
                systemSupplyAlertCheck.setOnCheckedChangeListener(alertCheckListener);
            }
            else
            {
                systemSupplyAlertCheck.setVisibility(View.GONE);
                systemSupplySeekbar.setVisibility(View.GONE);
                systemSupplySeekbar = null;
            }
            // The hot-water tank alert is always present when connected. updateAlertRange then
            // replaces the 60 ceiling with one derived from the hot-water panel, which at this
            // point still shows its default values.
            hwTankSeekbar.setRange(40, 60);
            hwTankSeekbar.addSliderListener(rangeListener);
            updateAlertRange();
            hwTankAlertCheck.setOnCheckedChangeListener(alertCheckListener);
        }
        else
        {
            alertsSection.setVisibility(View.GONE);
            systemSupplySeekbar = null;
            hwTankSeekbar = null;
            temperatureAlertCheck = null;
        }
    }

    /**
     * Switches the content holder between the shared heating panel and the hot-water panel. It
     * keeps selectedId in step so the save and load methods know which store slots belong to the
     * page.
     */
    private class SetpointsRadioListener implements RadioGroup.OnCheckedChangeListener
    {
        /**
         * Starts at sh1Radio. onViewCreated overwrites it before the first check() call.
         */
        private int selectedId = R.id.sh1Radio;
        /**
         * onViewCreated clears this for the initial selection, so the empty panels are not saved
         * over the store's values.
         */
        private boolean saveOnChange = true;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // This runs before selectedId changes, so the panel's values are written into the
            // slots of the page being left.
            if(saveOnChange)
            {
                onPauseSetup();
            }
            contentHolder.removeAllViews();

            LinearLayout layout;
            if(checkedId == R.id.sh1Radio)
            {
                // The three heating pages reuse one panel. Only the title changes here, and
                // onResumeSetup then loads that page's setpoint, offset and diff.
                layout = heatingPanel;
                if(getDeviceStatus().supports(BoilerParameter.SH2_SETPOINT))
                {
                    heatingPanel.setTitle(Strings.getString(R.string.setup_setpoints_sh1_title));
                }
                else if(getDeviceStatus().supports(BoilerParameter.SH_SETPOINT_COLD_DAY))
                {
                    heatingPanel.setTitle(Strings.getString(R.string.setup_setpoints_sh_cold_day_title));
                }
                else
                {
                    heatingPanel.setTitle(Strings.getString(R.string.setup_setpoints_sh_title));
                }
            }
            else if(checkedId == R.id.sh2Radio)
            {
                layout = heatingPanel;
                heatingPanel.setTitle(Strings.getString(R.string.setup_setpoints_sh2_title));
            }
            else if(checkedId == R.id.sh3Radio)
            {
                layout = heatingPanel;
                heatingPanel.setTitle(Strings.getString(R.string.setup_setpoints_sh3_title));
            }
            else
            {
                // Ids other than the four page buttons stop here. selectedId is left unchanged and
                // no load happens.
                if(checkedId != R.id.hwgRadio) { return; }
                layout = hotWaterPanel;
            }

            selectedId = checkedId;
            contentHolder.addView(layout);
            // Runs after selectedId is updated, so the new page's stored values fill the panel
            // that was just added.
            onResumeSetup();
        }
    }
}
