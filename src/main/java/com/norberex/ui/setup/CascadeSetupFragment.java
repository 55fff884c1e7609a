/*
 * Drives the cascade setup screen for a boiler. It binds an address seekbar (0 to 7), an optional
 * redundant-leader checkbox, a sequencing-type radio group and an optional two-thumb offset
 * slider, and shows a summed capacity. onResumeSetup loads saved values from the primary
 * ActiveIdSet with ready false, so listeners do not mark those programmatic changes. After that,
 * each listener compares a control with the value the device reports and activates or releases a
 * numeric id to mark it as pending or not. onPauseSetup writes the edits back to the store, and
 * the leader-setup and member-size dialogs are opened one at a time.
 */
package com.norberex.ui.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import app.limits.RangeProvider;
import common.scale.ScaleUtil;
import app.common.util.LimitUtil;
import shared.lib.util.device.Analytics;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.Measurement;
import com.norberex.boiler.SequencingMode;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.ValueFormatter;
import com.norberex.ui.views.CircleThumbPainter;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.StackedSlider;
import com.norberex.ui.views.Thumb;
import com.norberex.ui.views.ThumbPainter;
import com.norberex.ui.views.ValueLabelPainter;

import java.util.Locale;

public class CascadeSetupFragment extends BaseSetupFragment implements View.OnClickListener
{
    /**
     * Boxed so they can be passed to equals on the seekbar's Integer value; the == comparisons
     * against an int address unbox them.
     */
    private static final Integer ZERO_VALUE = 0;
    private static final Integer ONE_VALUE  = 1;

    /**
     * Zero means address 0, One means address 1 without the redundant flag, RedundantOne means
     * address 1 with the checkbox ticked, and Other covers addresses 2 to 7.
     */
    private enum LeaderCount { Zero, One, RedundantOne, Other }

    /**
     * Recomputed on every updateVisibility call; onPauseSetup reads it to decide whether
     * leader-only values are saved.
     */
    private LeaderCount leaderCount;
    /**
     * Kept false while onResumeSetup pushes stored values into the controls, so the listeners skip
     * their activate/release logic until loading ends.
     */
    private boolean     ready;

    /**
     * Device cascade setpoint in device units, used as the zero point for the leader offset and
     * for the offset thumb label; it keeps its last value when the device reports none.
     */
    private int baseSetpoint;

    private Context context;
    /**
     * Holds the one dialog currently shown; null means a button click may open a new one.
     */
    private Dialog  openDialog;

    private RangedSeekbar addressSeekbar;
    private CheckBox      redundantLeaderCheck;
    private Button        leaderSetupButton;
    private Button        memberSizeButton;
    private RadioGroup    typeRadioGroup;

    private StackedSlider offsetSlider;
    private TextView      offsetLabel;
    private TableRow      leaderRow;
    private TableRow      memberRow;
    private TableRow      offsetRow;
    private TextView      capacityText;

    /**
     * Both thumbs stay null when the boiler model lacks offset-diff support, so every use checks
     * them first.
     */
    private Thumb offsetThumb;
    private Thumb setpointThumb;

    /**
     * Runs on any dialog dismissal, including the one forced in onPause, and frees the slot so the
     * next click can open a dialog.
     */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            openDialog = null;
            // Re-enables both buttons unconditionally, even if updateVisibility had disabled them
            // for the current address.
            leaderSetupButton.setEnabled(true);
            memberSizeButton.setEnabled(true);
        }
    };

    /**
     * Marks id 125 pending only while the chosen sequencing type differs from the one the device
     * reports.
     */
    private final RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Ignored during onResumeSetup, so checking the saved radio button does not count as a
            // user edit.
            if(device != null && ready)
            {
                final ActiveIdSet activeIds = getPrimaryStore();
                final Disposable disposable = device.getView();

                if(group.equals(typeRadioGroup))
                {
                    final int              groupId = group.getCheckedRadioButtonId();
                    // Any checked id other than efficiencyRadio maps to LEAD_LAG, including -1,
                    // which RadioGroup returns when nothing is checked.
                    final SequencingMode type    = (groupId == R.id.efficiencyRadio ? SequencingMode.EFFICIENCY_OPTIMIZED : SequencingMode.LEAD_LAG);

                    // Assumes device.getView() is an AylaBoilerProperties; the same cast appears
                    // in every listener.
                    if(type != ((AylaBoilerProperties) disposable).getCascadeType())
                        activeIds.activate(125);
                    else
                        activeIds.release(125);
                }
            }
        }
    };

    /**
     * Handles address changes in three passes: the address itself (id 105), the redundant-leader
     * flag (id 165), then the eight leader-only ids.
     */
    private final RangedSeekbar.ValueListener seekbarListener = new RangedSeekbar.ValueListener()
    {
        ActiveIdSet activeIds;
        Disposable disposable;

        @Override
        public void onValueChanged(RangedSeekbar seekbar, int value)
        {
            // Runs before the ready check, so rows update even while onResumeSetup is still
            // loading values.
            updateVisibility();
            if(device != null && ready)
            {
                activeIds = getPrimaryStore();
                disposable = device.getView();

                if(seekbar.equals(addressSeekbar))
                {
                    // Compares by equals, so a null device address counts as a difference and
                    // activates 105.
                    if(!addressSeekbar.getValue().equals(((AylaBoilerProperties) disposable).getCascadeAddress()))
                        activeIds.activate(105);
                    else
                        activeIds.release(105);
                }

                // Re-evaluated here because moving the address away from 1 must clear id 165 even
                // when the checkbox still differs from the device.
                if(device != null && redundantLeaderCheck != null)
                {
                    final ActiveIdSet activeIds = getPrimaryStore();
                    final Disposable disposable = device.getView();

                    final boolean isLeader   = addressSeekbar.getValue().equals(ONE_VALUE);
                    // Boolean.valueOf(...).equals(null) is false, so a null device flag always
                    // counts as changed.
                    final boolean hasChanged = !Boolean.valueOf(redundantLeaderCheck.isChecked()).equals(((AylaBoilerProperties) disposable).getCascadeRedundantLeader());

                    // For example, address 1 with the box ticked while the device reports false
                    // activates 165; the same box state at address 2 releases it.
                    if(isLeader && hasChanged)
                        activeIds.activate(165);
                    else
                        activeIds.release(165);
                }

                if(device != null)
                {
                    final ActiveIdSet activeIds = getPrimaryStore();
                    final Disposable disposable = device.getView();

                    // Each id here is checked in the switch below against the matching device
                    // getter and stored value; any id without a case keeps change false.
                    final Integer[] caps = { 115, 116, 106, 109, 112, 107, 113, 125 };

                    final int address = addressSeekbar.getValue();
                    // Redundant leadership only counts at address 1, even if the checkbox is still
                    // ticked from an earlier state.
                    final boolean redundantLeader = (redundantLeaderCheck != null && redundantLeaderCheck.isChecked() && address == ONE_VALUE);

                    // For example, address 0 gives true, and address 1 with the box ticked gives
                    // true. Address 1 unticked or any address from 2 to 7 gives false, which
                    // releases all eight ids.
                    boolean isLeader = (address == ZERO_VALUE) || redundantLeader;

                    for(Integer cap : caps)
                    {
                        // change is set only when the device reports a non-null value that differs
                        // from the stored one, so a null device value leaves the id released.
                        boolean change = false;

                        switch(cap)
                        {
                            case 113:
                                final Integer offset = ((AylaBoilerProperties) disposable).getCascadeOffset();
                                if(offset != null && !offset.equals(activeIds.getCascadeOffset()))
                                    change = true;
                                break;
                            case 112:
                                final Integer pumps = ((AylaBoilerProperties) disposable).getCascadeNumPumpsOn();
                                if(pumps != null && !pumps.equals(activeIds.getCascadeNumPumpsOn()))
                                    change = true;
                                break;
                            case 115:
                                final Integer condSetpoint = ((AylaBoilerProperties) disposable).getCascadeSetpointMaxCond();
                                if(condSetpoint != null && !condSetpoint.equals(activeIds.getCascadeSetpointMaxCond()))
                                    change = true;
                                break;
                            case 116:
                                final Integer nonCondSetpoint = ((AylaBoilerProperties) disposable).getCascadeSetpointMaxNonCond();
                                if(nonCondSetpoint != null && !nonCondSetpoint.equals(activeIds.getCascadeSetpointMaxNonCond()))
                                    change = true;
                                break;
                            case 125:
                                final SequencingMode type = ((AylaBoilerProperties) disposable).getCascadeType();
                                if(type != null && !type.equals(activeIds.getCascadeType()))
                                    change = true;
                                break;
                            case 106:
                                final Integer block = ((AylaBoilerProperties) disposable).getCascadeBlockingTime();
                                if(block != null && !block.equals(activeIds.getCascadeBlockingTime()))
                                    change = true;
                                break;
                            case 109:
                                final Integer timeBetweens = ((AylaBoilerProperties) disposable).getCascadeMinNextOnTime();
                                if(timeBetweens != null && !timeBetweens.equals(activeIds.getCascadeMinNextOnTime()))
                                    change = true;
                                break;
                            case 107:
                                final Integer diff = ((AylaBoilerProperties) disposable).getCascadeDiff();
                                if(diff != null && !diff.equals(activeIds.getCascadeDiff()))
                                    change = true;
                                break;
                        }

                        // Non-leaders never keep these ids active, whatever the stored values
                        // hold.
                        if(!isLeader)
                            activeIds.release(cap);
                        else
                        {
                            if(change)
                                activeIds.activate(cap);
                            else
                                activeIds.release(cap);
                        }
                    }
                }
            }
        }
    };

    /**
     * Repeats the seekbar listener's 165 and leader-id passes for checkbox toggles, since ticking
     * the box can switch address 1 between leader and non-leader.
     */
    private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
    {
        ActiveIdSet activeIds;
        Disposable disposable;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Like the seekbar listener, visibility updates even before ready is set.
            updateVisibility();
            if(device != null && ready)
            {
                activeIds = getPrimaryStore();
                disposable = device.getView();

                if(buttonView.equals(redundantLeaderCheck))
                {
                    // This first pass marks 165 whatever the address is; the block below then
                    // re-evaluates it and releases it unless the address is 1.
                    if(!Boolean.valueOf(redundantLeaderCheck.isChecked()).equals(((AylaBoilerProperties) disposable).getCascadeRedundantLeader()))
                        activeIds.activate(165);
                    else
                        activeIds.release(165);

                    if(device != null && redundantLeaderCheck != null)
                    {
                        final ActiveIdSet activeIds = getPrimaryStore();
                        final Disposable disposable = device.getView();

                        final boolean isLeader   = addressSeekbar.getValue().equals(ONE_VALUE);
                        final boolean hasChanged = !Boolean.valueOf(redundantLeaderCheck.isChecked()).equals(((AylaBoilerProperties) disposable).getCascadeRedundantLeader());

                        if(isLeader && hasChanged)
                            activeIds.activate(165);
                        else
                            activeIds.release(165);
                    }

                    // Same loop as in the seekbar listener; toggling the box at address 1
                    // activates or releases all eight ids in one step.
                    if(device != null)
                    {
                        final ActiveIdSet activeIds = getPrimaryStore();
                        final Disposable disposable = device.getView();

                        final Integer[] caps = { 115, 116, 106, 109, 112, 107, 113, 125 };

                        final int address = addressSeekbar.getValue();
                        final boolean redundantLeader = (redundantLeaderCheck != null && redundantLeaderCheck.isChecked() && address == ONE_VALUE);

                        boolean isLeader = (address == ZERO_VALUE) || redundantLeader;

                        for(Integer cap : caps)
                        {
                            boolean change = false;

                            switch(cap)
                            {
                                case 113:
                                    final Integer offset = ((AylaBoilerProperties) disposable).getCascadeOffset();
                                    if(offset != null && !offset.equals(activeIds.getCascadeOffset()))
                                        change = true;
                                    break;
                                case 112:
                                    final Integer pumps = ((AylaBoilerProperties) disposable).getCascadeNumPumpsOn();
                                    if(pumps != null && !pumps.equals(activeIds.getCascadeNumPumpsOn()))
                                        change = true;
                                    break;
                                case 115:
                                    final Integer condSetpoint = ((AylaBoilerProperties) disposable).getCascadeSetpointMaxCond();
                                    if(condSetpoint != null && !condSetpoint.equals(activeIds.getCascadeSetpointMaxCond()))
                                        change = true;
                                    break;
                                case 116:
                                    final Integer nonCondSetpoint = ((AylaBoilerProperties) disposable).getCascadeSetpointMaxNonCond();
                                    if(nonCondSetpoint != null && !nonCondSetpoint.equals(activeIds.getCascadeSetpointMaxNonCond()))
                                        change = true;
                                    break;
                                case 125:
                                    final SequencingMode type = ((AylaBoilerProperties) disposable).getCascadeType();
                                    if(type != null && !type.equals(activeIds.getCascadeType()))
                                        change = true;
                                    break;
                                case 106:
                                    final Integer block = ((AylaBoilerProperties) disposable).getCascadeBlockingTime();
                                    if(block != null && !block.equals(activeIds.getCascadeBlockingTime()))
                                        change = true;
                                    break;
                                case 109:
                                    final Integer timeBetweens = ((AylaBoilerProperties) disposable).getCascadeMinNextOnTime();
                                    if(timeBetweens != null && !timeBetweens.equals(activeIds.getCascadeMinNextOnTime()))
                                        change = true;
                                    break;
                                case 107:
                                    final Integer diff = ((AylaBoilerProperties) disposable).getCascadeDiff();
                                    if(diff != null && !diff.equals(activeIds.getCascadeDiff()))
                                        change = true;
                                    break;
                            }

                            // Ticking the box at address 1 makes isLeader true, so any id whose
                            // stored value differs from the device becomes active.
                            if(!isLeader)
                                activeIds.release(cap);
                            else
                            {
                                if(change)
                                    activeIds.activate(cap);
                                else
                                    activeIds.release(cap);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Shared by both slider thumbs; it clamps drags and keeps the offset thumb a fixed distance
     * below the setpoint thumb.
     */
    private final ThumbChangeListener thumbListener = new ThumbChangeListener();

    private final TemperatureFormatter valueFormatter = Analytics.getInstance().getTemperatureFormatter();

    /**
     * The gap between the two thumbs in display units, converted back to a device-unit delta; it
     * is stored as the cascade diff.
     */
    private Integer getOffsetDiff()
    {
        return LimitUtil.deltaFromDisplay(setpointThumb.getValue() - offsetThumb.getValue());
    }

    /**
     * The setpoint thumb's position converted to device units, minus baseSetpoint; it is stored as
     * the cascade offset.
     */
    private Integer getLeaderOffset()
    {
        return LimitUtil.fromDisplay(setpointThumb.getValue()) - baseSetpoint;
    }

    /**
     * Derives leaderCount from the address and checkbox, then shows, hides and enables rows and
     * buttons from it; listeners call it on every change.
     */
    private void updateVisibility()
    {
        switch(addressSeekbar.getValue())
        {
            case 0:
                leaderCount = LeaderCount.Zero;
                break;

            case 1:
                // A null checkbox means the model lacks the redundant-leader feature, so address 1
                // then always means One.
                if(redundantLeaderCheck != null && redundantLeaderCheck.isChecked())
                    leaderCount = LeaderCount.RedundantOne;
                else
                    leaderCount = LeaderCount.One;
                break;

            default:
                leaderCount = LeaderCount.Other;
                break;
        }

        // Only Other hides the leader row; without the checkbox the row also hides for One and
        // RedundantOne, leaving it shown only at address 0.
        leaderRow.setVisibility(leaderCount == LeaderCount.Other ? View.INVISIBLE : View.VISIBLE);
        if(redundantLeaderCheck == null && leaderCount != LeaderCount.Zero)
        {
            leaderRow.setVisibility(View.INVISIBLE);
        }

        // For example, address 0 or address 1 with the box ticked shows the member and offset
        // rows; address 1 unticked or 2 to 7 hides them.
        memberRow.setVisibility(leaderCount == LeaderCount.Zero || leaderCount == LeaderCount.RedundantOne ? View.VISIBLE : View.INVISIBLE);
        // The offset row, its label and its slider all follow the member row's visibility.
        offsetRow.setVisibility(memberRow.getVisibility());

        if(offsetLabel != null)
            offsetLabel.setVisibility(offsetRow.getVisibility());

        if(offsetSlider != null)
            offsetSlider.setVisibility(offsetRow.getVisibility());

        // The buttons can be visible but disabled, as at address 1 unticked, where the row shows
        // but only the checkbox is usable.
        leaderSetupButton.setVisibility(leaderRow.getVisibility());
        memberSizeButton.setVisibility(leaderRow.getVisibility());

        // The checkbox appears only at address 1, the one address where it matters.
        if(redundantLeaderCheck != null)
            redundantLeaderCheck.setVisibility(leaderCount == LeaderCount.One || leaderCount == LeaderCount.RedundantOne ? View.VISIBLE : View.INVISIBLE);

        leaderSetupButton.setEnabled(leaderCount == LeaderCount.RedundantOne || leaderCount == LeaderCount.Zero);
        memberSizeButton.setEnabled(leaderCount == LeaderCount.RedundantOne || leaderCount == LeaderCount.Zero);
    }

    /**
     * Saves the address and flag every time, but saves diff, offset and type only when leaderCount
     * is Zero or RedundantOne; other states keep their earlier stored values.
     */
    @Override
    protected void onPauseSetup()
    {
        final ActiveIdSet activeIds = getPrimaryStore();
        if(activeIds != null)
        {
            activeIds.setCascadeAddress(addressSeekbar.getValue());

            if(redundantLeaderCheck != null)
                activeIds.setCascadeRedundantLeader(redundantLeaderCheck.isChecked());

            // leaderCount comes from the last updateVisibility call, so it matches the controls as
            // the user left them.
            switch(leaderCount)
            {
                case Zero:
                case RedundantOne:
                    if(offsetThumb != null)
                        activeIds.setCascadeDiff(getOffsetDiff());

                    if(setpointThumb != null)
                        activeIds.setCascadeOffset(getLeaderOffset());

                    // Uses the same radio-to-type mapping as radioListener.
                    final int              groupId = typeRadioGroup.getCheckedRadioButtonId();
                    final SequencingMode type    = (groupId == R.id.efficiencyRadio ? SequencingMode.EFFICIENCY_OPTIMIZED : SequencingMode.LEAD_LAG);
                    activeIds.setCascadeType(type);
                    break;
            }
        }
    }

    /**
     * Pushes device and stored values into the controls, rebuilds the slider range and sums
     * capacity. It also reruns whenever event 114 arrives.
     */
    @Override
    protected void onResumeSetup()
    {
        // Cleared first so every setValue, check and setChecked below runs past the listeners'
        // change tracking; it is restored at the end.
        ready = false;

        // baseSetpoint must be set before setSetpointValue below, since the thumb position is
        // computed from it.
        final Integer setpoint = (device == null) ? null : ((AylaBoilerProperties) device.getView()).getCascadeSetpoint();
        if(setpoint != null)
            baseSetpoint = setpoint;

        if(offsetLabel != null)
        {
            final RangeProvider.Range cascadeRange = (device == null ? null : device.getDisplay().getRangeForCode(114));

            final String baseText;
            // The setpoint is shown only when it exists and falls inside the range for code 114,
            // or when no such range is known; otherwise the empty-value string is shown.
            if(setpoint != null && (cascadeRange == null || cascadeRange.contains(setpoint)))
                baseText = valueFormatter.formatWithUnit(LimitUtil.toDisplay(setpoint));
            else
                baseText = Strings.getString(R.string.empty_value);

            offsetLabel.setText(String.format("%s (%s) ", Strings.getString(R.string.setup_cascade_setpoint), baseText));
        }

        final ActiveIdSet activeIds = getPrimaryStore();
        if(activeIds != null)
        {
            // Setting the address fires seekbarListener, but with ready false it only updates
            // visibility.
            if(activeIds.getCascadeAddress() != null)
                addressSeekbar.setValue(activeIds.getCascadeAddress());

            // Leaves the radio group as it was when no type is stored.
            if(activeIds.getCascadeType() != null)
            {
                switch(activeIds.getCascadeType())
                {
                    case LEAD_LAG:
                        typeRadioGroup.check(R.id.leadLagRadio);
                        break;

                    case EFFICIENCY_OPTIMIZED:
                        typeRadioGroup.check(R.id.efficiencyRadio);
                        break;
                }
            }

            if(activeIds.getCascadeRedundantLeader() != null)
            {
                if(redundantLeaderCheck != null)
                    redundantLeaderCheck.setChecked(activeIds.getCascadeRedundantLeader());
            }

            final Integer offset       = activeIds.getCascadeOffset();
            // The upper bound of the range for 113 sets the width of the inner span and is also
            // the cap used when the setpoint thumb is dragged.
            final int     offsetSafety = getRangeFor(113).getMax().intValue();

            // Falls back to 72 when the device reports no setpoint; only the slider range uses
            // this fallback, while baseSetpoint keeps its prior value.
            int setPoint = 72;
            if(setpoint != null)
                setPoint = setpoint;

            int offsetVal = 0;
            if(offset != null)
                offsetVal = offset;

            // For example, a setpoint of 72, a stored offset of 10 and a maximum of 20 give an
            // outer span of toDisplay(0) to toDisplay(82) and an inner span of toDisplay(72) to
            // toDisplay(92).
            final int outerMin = LimitUtil.toDisplay(0);
            final int outerMax = LimitUtil.toDisplay(setPoint + offsetVal);
            final int innerMin = LimitUtil.toDisplay(setPoint);
            final int innerMax = LimitUtil.toDisplay(setPoint + offsetSafety);

            if(offsetSlider != null)
                offsetSlider.setRange(outerMin, outerMax, innerMin, innerMax);

            // The setpoint thumb is placed before the offset thumb because setOffsetValue
            // positions the offset thumb relative to it.
            if(offset != null)
                setSetpointValue(offset);

            final Integer diff = activeIds.getCascadeDiff();
            if(diff != null)
                setOffsetValue(diff);

            // The base pump measurement always counts; the seven indexed ones count only when
            // flagged.
            int capacity = 0;

            final Measurement capMeasurement = activeIds.getBoilerPump();
            if(capMeasurement != null)
                capacity += capMeasurement.getValue();

            // For example, a base of 100 with indices 0 and 3 flagged at 50 and 80 gives 230,
            // shown with the kBtu unit string.
            for(int i = 0; i < 7; i++)
            {
                final Measurement measure = activeIds.getBoilerPump(i);
                if(measure != null && measure.isFlagged())
                    capacity += measure.getValue();
            }

            capacityText.setText(String.format(Locale.getDefault(), "%d %s", capacity, Strings.getString(R.string.unit_kbtu)));
        }

        // Runs after all values are loaded so leaderCount and the rows reflect them; setting ready
        // last enables change tracking.
        updateVisibility();
        ready = true;
    }

    /**
     * Opens the leader or member-size dialog only when none is open, and disables both buttons
     * while it shows.
     */
    @Override
    public void onClick(View v)
    {
        // A click while a dialog is open is ignored.
        if(openDialog == null)
        {
            if(v == leaderSetupButton)
            {
                openDialog = new CascadeLeaderDialog(context, device, getPrimaryStore());
                openDialog.setOnDismissListener(dismissListener);
            }
            else if(v == memberSizeButton)
            {
                openDialog = new CascadeMemberSizeDialog(context, device, getPrimaryStore());
                openDialog.setOnDismissListener(dismissListener);
            }

            // Stays null when the click came from another view, so nothing is shown.
            if(openDialog != null)
            {
                leaderSetupButton.setEnabled(false);
                memberSizeButton.setEnabled(false);

                openDialog.show();
            }
        }
    }

    /**
     * Returns the localized cascade screen title as this fragment's display name.
     */
    @Override
    public String toString()
    {
        return Strings.getString(R.string.setup_cascade_name);
    }

    @Override
    public void onPause()
    {
        // Dismissing here also fires dismissListener, which clears openDialog and re-enables the
        // buttons.
        if(openDialog != null)
            openDialog.dismiss();

        super.onPause();
    }

    /**
     * Only event 114 is handled; it reloads the whole screen through onResumeSetup, and any other
     * events are ignored.
     */
    @Override
    protected void onEvents(final int[] events, final Disposable disposable)
    {
        for(final int event : events)
        {
            switch(event)
            {
                case 114:
                    onResumeSetup();
                    break;
            }
        }
    }

    /**
     * Places the offset thumb below the setpoint thumb by the display-unit delta; for example,
     * with the setpoint thumb at 180 and deltaToDisplay(diff) at 20, it lands at 180 minus 20,
     * which is 160.
     */
    private void setOffsetValue(final int diff)
    {
        if(offsetThumb != null)
            offsetThumb.setValueAndNotify(setpointThumb.getValue() - LimitUtil.deltaToDisplay(diff), false);
    }

    /**
     * Positions the setpoint thumb at baseSetpoint plus the offset, converted to display units.
     */
    private void setSetpointValue(int offset)
    {
        if(setpointThumb != null)
            setpointThumb.setValueAndNotify(LimitUtil.toDisplay(offset + baseSetpoint), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.setup_cascade_fragment, parent, false);
    }

    /**
     * Finds all views, removes the controls the boiler model does not support, attaches listeners
     * and seeds the slider thumbs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Analytics.getInstance().trackScreen(getActivity(), "Setup Cascade", CascadeSetupFragment.class);

        context = view.getContext();
        // ready stays false until onResumeSetup finishes loading values.
        leaderCount = LeaderCount.Zero;
        ready = false;

        // Without a device the model is UNKNOWN, and its supports answers decide which controls
        // are removed below.
        final BoilerModel boilerType = (device == null ? BoilerModel.UNKNOWN : device.getBoilerType());

        addressSeekbar = view.findViewById(R.id.cascadeAddress);
        leaderSetupButton = view.findViewById(R.id.leaderSetupButton);
        memberSizeButton = view.findViewById(R.id.memberSizeButton);
        typeRadioGroup = view.findViewById(R.id.typeRadioGroup);
        capacityText = view.findViewById(R.id.cascadeCapacity);
        offsetSlider = view.findViewById(R.id.diffOffsetSlider);
        redundantLeaderCheck = view.findViewById(R.id.redundantLeaderCheck);
        leaderRow = view.findViewById(R.id.tableRow1);
        memberRow = view.findViewById(R.id.tableRow2);
        offsetRow = view.findViewById(R.id.tableRow3);
        offsetLabel = view.findViewById(R.id.diffOffsetLabel);

        offsetThumb = new Thumb();
        setpointThumb = new Thumb();

        // Removing the checkbox and nulling the field makes every later null check treat redundant
        // leadership as unavailable.
        if(!boilerType.supports(BoilerParameter.CASCADE_REDUNDANT_LEADER))
        {
            final LinearLayout layout = ((LinearLayout) redundantLeaderCheck.getParent());
            layout.removeView(redundantLeaderCheck);
            redundantLeaderCheck = null;
        }

        // Cascade addresses range from 0 to 7
        addressSeekbar.setRange(0, 7);
        // Attached after setRange, so the range setup itself runs before the listener is
        // registered.
        addressSeekbar.addSliderListener(seekbarListener);

        leaderSetupButton.setOnClickListener(this);
        memberSizeButton.setOnClickListener(this);

        if(redundantLeaderCheck != null)
            redundantLeaderCheck.setOnCheckedChangeListener(checkListener);

        typeRadioGroup.setOnCheckedChangeListener(radioListener);

        // The slider exists only when the model supports offset diff; otherwise its label and
        // slider are removed and the thumbs are nulled.
        if(boilerType.supports(BoilerParameter.CASCADE_OFFSET_DIFF))
        {
            final CircleThumbPainter thumbPainter = CircleThumbPainter.createDefault(context);
            // The offset thumb gets the renderer that shows its distance to the setpoint thumb,
            // and the setpoint thumb gets the renderer that shows its offset from baseSetpoint.
            offsetThumb.setPainter(new SetpointLabelRenderer(context));
            setpointThumb.setPainter(new OffsetLabelRenderer(context, thumbPainter));

            offsetSlider.setThumbs(offsetThumb, setpointThumb);
            offsetSlider.addListener(thumbListener);
            offsetSlider.setFormatter(Analytics.getInstance().getTemperatureFormatter());
            offsetSlider.setShowLabels(false);

            // Setpoint goes first because setOffsetValue reads the setpoint thumb's position; both
            // use whatever baseSetpoint holds at this point.
            setSetpointValue(18);
            setOffsetValue(36);
        }
        else
        {
            // offsetRow is still shown and hidden by updateVisibility, which skips the nulled
            // label and slider.
            final LinearLayout offsetLayout = (LinearLayout) offsetLabel.getParent();
            offsetLayout.removeView(offsetLabel);
            offsetLayout.removeView(offsetSlider);

            offsetThumb = null;
            setpointThumb = null;
            offsetSlider = null;
        }
    }

    /**
     * Clamps each thumb to its range maximum when dragging stops, keeps the offset thumb's gap
     * when the setpoint moves, and marks id 113 or 107 pending.
     */
    private class ThumbChangeListener implements MultiSlider2.ThumbListener
    {
        /**
         * The gap between the offset thumb and the setpoint thumb, recorded after each in-range
         * offset drag; it stays 0 until the first one.
         */
        private int baseOffset;
        /**
         * Set while this listener moves thumbs or changes the slider range, so any callback those
         * changes raise returns at once.
         */
        private boolean updating;

        ThumbChangeListener()
        {
            super();
        }

        @Override
        public void onThumbStopDrag(MultiSlider2 slider, Thumb thumb)
        {
            if(updating)
                return;

            if(thumb == setpointThumb)
            {
                final int maxOffset = getRangeFor(113).getMax().intValue();
                // For example, with a maximum of 20 and a leader offset of 25, the thumb snaps
                // back to baseSetpoint plus 20 in display units.
                if(getLeaderOffset() > maxOffset)
                {
                    updating = true;
                    setSetpointValue(maxOffset);
                    updating = false;
                }
                else
                {
                    updating = true;
                    // Moves the outer maximum to the setpoint thumb, so the outer span ends at the
                    // new setpoint.
                    offsetSlider.setRange(offsetSlider.getOuterMin(), setpointThumb.getValue(), offsetSlider.getInnerMin(), offsetSlider.getInnerMax());
                    updating = false;

                    // Keeps the earlier gap; for example, a gap of 10 and a setpoint thumb moved
                    // to 170 put the offset thumb at 160.
                    offsetThumb.setValueAndNotify(setpointThumb.getValue() - baseOffset, false);
                }
            }
            else if(thumb == offsetThumb)
            {
                // The diff is clamped to the maximum of the range for id 107, matching the id
                // marked pending below.
                final int maxDiff = getRangeFor(107).getMax().intValue();
                if(getOffsetDiff() > maxDiff)
                {
                    updating = true;
                    setOffsetValue(maxDiff);
                    updating = false;
                }
                else
                {
                    // Records the new gap so later setpoint drags carry the offset thumb along.
                    final int setpoint = setpointThumb.getValue();
                    this.baseOffset = ScaleUtil.distanceBetween(offsetThumb, setpoint);
                }
            }

            // Pending marks are set after clamping, so they compare the clamped values.
            if(device != null && ready)
            {
                final ActiveIdSet activeIds = getPrimaryStore();
                final Disposable disposable = device.getView();

                // Compares by equals, so a null device value always activates the id.
                if(thumb == setpointThumb)
                {
                    if(!getLeaderOffset().equals(((AylaBoilerProperties) disposable).getCascadeOffset()))
                        activeIds.activate(113);
                    else
                        activeIds.release(113);
                }
                else if(thumb == offsetThumb)
                {
                    if(!getOffsetDiff().equals(((AylaBoilerProperties) disposable).getCascadeDiff()))
                        activeIds.activate(107);
                    else
                        activeIds.release(107);
                }
            }
        }

        @Override
        public void onThumbStartDrag(final MultiSlider2 slider, final Thumb thumb)
        {
            // Do nothing
        }
    }

    /**
     * Painted on the offset thumb; the top and bottom lines of its value box show the diff caption
     * and the distance to the setpoint thumb.
     */
    private class SetpointLabelRenderer extends ValueLabelPainter
    {
        SetpointLabelRenderer(final Context context)
        {
            // The Top passed to super is replaced by Bottom right after, so this label draws below
            // the thumb.
            super(context, CircleThumbPainter.create(context, CircleThumbPainter.Side.TOP_OR_RIGHT), LabelPosition.Top);
            setShown(true);
            setPosition(LabelPosition.Bottom);
        }

        @Override
        protected void updateText(final Thumb thumb)
        {
            // The text depends on the setpoint thumb's current position, so the label follows
            // setpoint drags.
            int     offset    = ScaleUtil.distanceBetween(thumb, setpointThumb.getValue());
            String value;

            final ValueFormatter formatter = thumb.getOwner().getValueFormatter();
            if(formatter == null)
                value = "" + offset;
            else
                value = formatter.formatWithUnit(offset);

            valueBox.setBottomText(value);
            valueBox.setTopText(Strings.getString(R.string.setup_setpoints_diff_thumb));
        }

        /**
         * Sets the thumb's own label to its absolute formatted value, separate from the diff text
         * in the value box.
         */
        @Override
        public void drawLabel(Canvas canvas, Thumb thumb, final boolean select)
        {
            final String value;

            final ValueFormatter formatter = thumb.getOwner().getValueFormatter();
            final int setpoint = thumb.getValue();
            if(formatter == null)
                value = "" + setpoint;
            else
                value = formatter.formatWithUnit(setpoint);

            // Falls back to the plain number when the owner slider has no formatter.
            thumb.setLabel(value);

            super.drawLabel(canvas, thumb, select);
        }
    }

    /**
     * Painted on the setpoint thumb; its value box shows how far the thumb sits above
     * baseSetpoint.
     */
    private class OffsetLabelRenderer extends ValueLabelPainter
    {
        OffsetLabelRenderer(final Context context, ThumbPainter thumbPainter)
        {
            super(context, thumbPainter, LabelPosition.Top);
            setPosition(LabelPosition.Top);
            setShown(true);
        }

        @Override
        protected void updateText(final Thumb thumb)
        {
            final String value;

            final ValueFormatter formatter = thumb.getOwner().getValueFormatter();
            // For example, if baseSetpoint maps to 160 in display units and the thumb sits at 175,
            // the label shows 15.
            int     offset    = thumb.getValue() - LimitUtil.toDisplay(baseSetpoint);
            if(formatter == null)
                value = "" + offset;
            else
                value = formatter.formatWithUnit(offset);

            valueBox.setBottomText(value);
            valueBox.setTopText(Strings.getString(R.string.setup_setpoints_offset_thumb));
        }

        /**
         * Like the other renderer, it labels the thumb with its absolute formatted value before
         * drawing.
         */
        @Override
        public void drawLabel(Canvas canvas, Thumb thumb, final boolean select)
        {
            final String value;

            final ValueFormatter formatter = thumb.getOwner().getValueFormatter();
            final int setpoint = thumb.getValue();
            if(formatter == null)
                value = "" + setpoint;
            else
                value = formatter.formatWithUnit(setpoint);
            thumb.setLabel(value);

            super.drawLabel(canvas, thumb, select);
        }
    }
}
