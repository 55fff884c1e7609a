/*
 * Builds and runs the outdoor reset setup screen: a reset-curve graph with x and y axis sliders, a
 * two-thumb shutdown and differential slider, a curve shift seekbar, and optional boost time,
 * boost temperature and max rate limit seekbars. onViewCreated finds the views, removes sections
 * the boiler model does not support, sets ranges from getRangeFor and attaches listeners.
 * onResumeSetup then loads the values for the current graphMode from the primary store and the
 * device view, and onPauseSetup with pushGraphValues writes them back. While bindingReady is true,
 * the shutdown, seekbar and graph listeners compare a control's value with the device view's value
 * and call store.activate on a per-mode id when they differ, or store.release when they match.
 * Switching the radio group saves the current curve, changes graphMode and reloads; onEvents
 * updates the curve shift and current outdoor temperature as device events arrive.
 */
package com.norberex.ui.setup;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.device.Disposable;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.ValueFormatter;
import com.norberex.ui.views.CircleThumbPainter;
import com.norberex.ui.views.MultiSlider;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.RangedSeekbar;
import com.norberex.ui.views.StackedSlider;
import com.norberex.ui.views.TemperatureSeekbar;
import com.norberex.ui.views.Thumb;
import com.norberex.ui.views.ValueLabelPainter;
import com.norberex.ui.views.ValueLabelPainter.LabelPosition;
import com.norberex.ui.views.CircleThumbPainter.Side;
import app.limits.RangeProvider.Range;
import com.norberex.ui.views.StackedSlider.LabelPlacement;
import shared.lib.util.device.Analytics;
import app.common.util.LimitUtil;
import common.scale.ScaleUtil;

/**
 * Setup page for outdoor reset; relies on BaseSetupFragment for device, getPrimaryStore,
 * getRangeFor and the onResumeSetup, onPauseSetup and onEvents callbacks.
 */
public class OutdoorResetSetupFragment extends BaseSetupFragment
{
    /**
     * Holds diffThumb and shutdownThumb together; its outer range maximum is narrowed to the
     * shutdown thumb's value whenever that thumb stops.
     */
    private StackedSlider shutdownSlider;
    /**
     * Both thumbs hold display-converted values; the differential is the gap shutdownThumb minus
     * diffThumb, so diffThumb sits at or below the shutdown thumb.
     */
    private Thumb shutdownThumb, diffThumb;
    /**
     * Any of these is set to null in onViewCreated when the model lacks the feature, and every
     * later use checks for null first.
     */
    private RangedSeekbar boostTimeSeekbar,
            maxRateLimitSeekbar, boostTimeMinuteSeekbar;
    private TemperatureSeekbar shiftResetCurveSeekbar, boostTemperatureSeekbar;
    private MultiSlider xAxisSlider, yAxisSlider;
    private OutdoorResetGraph outdoorResetGraph;
    private RadioGroup graphRadioGroup;
    /**
     * bindingReady stays false while values are being loaded so listener callbacks fired by
     * setValue calls do not activate or release ids; suppressRadioCallback stops the programmatic
     * radio check in onResumeSetup from re-entering the radio listener.
     */
    private boolean bindingReady, suppressRadioCallback;
    /**
     * Selects which of three stored curves (0, 1 or 2) is shown and edited; it is passed to every
     * store getter and setter and picks the id set each listener uses.
     */
    private int graphMode = 0;


    /**
     * Returns the localized page name, so wherever the page is shown by its string form this title
     * appears.
     */
    @Override
    public String toString()
    {
        return Strings.getString(R.string.setup_or_name);
    }

    /**
     * Inflates the page layout without attaching it to the container, leaving attachment to the
     * fragment framework.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.setup_outdoor_fragment, container, false);
    }

    /**
     * Wires the views once per view creation; values are not loaded here but in onResumeSetup,
     * which is what finally sets bindingReady to true.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Records a screen view with the analytics helper under a fixed screen name.
        Analytics.getInstance().trackScreen(
                getActivity(), "Setup Outdoor Reset", OutdoorResetSetupFragment.class);

        Context context = view.getContext();

        // Listeners attached below stay inert until onResumeSetup completes, so setup-time value
        // changes cannot activate ids.
        bindingReady = false;

        // This provides the default formatting for seekbar
        TemperatureFormatter formatter = Analytics.getInstance().getTemperatureFormatter();

        // These can be null
        BoilerModel model = (device == null) ? BoilerModel.UNKNOWN : device.getBoilerType();

        // Every cast here assumes the layout declares these ids with these view types; a mismatch
        // throws ClassCastException at creation.
        outdoorResetGraph = (OutdoorResetGraph) view.findViewById(R.id.graph);
        xAxisSlider = (MultiSlider) view.findViewById(R.id.xAxis);
        yAxisSlider = (MultiSlider) view.findViewById(R.id.yAxis);
        shutdownSlider = (StackedSlider) view.findViewById(R.id.shutdownSlider);
        boostTimeSeekbar = (RangedSeekbar) view.findViewById(R.id.boostTime);
        boostTimeMinuteSeekbar = (RangedSeekbar) view.findViewById(R.id.boostTimeMinute);
        boostTemperatureSeekbar = (TemperatureSeekbar) view.findViewById(R.id.boostTemperature);
        shiftResetCurveSeekbar = (TemperatureSeekbar) view.findViewById(R.id.shiftResetCurve);
        LinearLayout boostLayout = (LinearLayout) view.findViewById(R.id.boostLayout);
        LinearLayout radioLayout = (LinearLayout) view.findViewById(R.id.radioLayout);
        graphRadioGroup = (RadioGroup) view.findViewById(R.id.graph_radio_group);
        maxRateLimitSeekbar = (RangedSeekbar) view.findViewById(R.id.shMaxRateLimit);

        // Hide space heating tab if not supported
        if (!model.supports(BoilerParameter.SH2_SETPOINT))
        {
            // Removing the whole radio layout hides the curve tabs; graphMode is forced to 0 so
            // only the first curve is loaded and saved.
            LinearLayout tabContainer = (LinearLayout) radioLayout.getParent();
            tabContainer.removeView(radioLayout);

            graphMode = 0;
        }

        // The same formatter drives both axis labels, so x and y values are shown in the user's
        // temperature units.
        outdoorResetGraph.setXValueFormatter(formatter);
        outdoorResetGraph.setYValueFormatter(formatter);

        // Axis ranges in 2x precision
        int hwxMin = LimitUtil.toDisplay(getRangeFor(8).getMin().intValue());
        // The x axis spans from range 8's minimum to range 10's maximum, and the y axis from range
        // 9's minimum to range 11's maximum, each converted with LimitUtil.toDisplay.
        int hwxSh1xMax = LimitUtil.toDisplay(getRangeFor(10).getMax().intValue());

        int hwySh2Min = LimitUtil.toDisplay(getRangeFor(9).getMin().intValue());
        int hwySh1Max = LimitUtil.toDisplay(getRangeFor(11).getMax().intValue());

        // Axis bounds must be set before the curve values below so those values fall inside a
        // known range.
        outdoorResetGraph.setXRange(hwxMin, hwxSh1xMax);
        outdoorResetGraph.setYRange(hwySh2Min, hwySh1Max);

        // Default curve values
        outdoorResetGraph.setXMinValue(LimitUtil.toDisplay(-15));
        // These defaults only remain when the store has no value for a point; onResumeSetup
        // overwrites each non-null stored value.
        outdoorResetGraph.setXMaxValue(LimitUtil.toDisplay(89));
        outdoorResetGraph.setYMinValue(LimitUtil.toDisplay(72));
        outdoorResetGraph.setYMaxValue(LimitUtil.toDisplay(173));

        // Default outdoor temperature
        outdoorResetGraph.setCurrentOutdoorTemp(LimitUtil.toDisplay(35));

        // Shift bounds come from range 14 for every graph mode.
        Range shiftRange = getRangeFor(14);
        // Delta mode makes the seekbar treat its value as a temperature difference rather than an
        // absolute temperature.
        shiftResetCurveSeekbar.setDelta(true);
        // Shift is set in the device's own units, without toDisplay, and onResumeSetup and
        // pushGraphValues read and write it the same way.
        shiftResetCurveSeekbar.setRange(shiftRange.getMin().intValue(), shiftRange.getMax().intValue());

        // Final locals assigned only in the supported branch; the else branch never reads them.
        final Range boostTimeRange, boostTemperatureRange;

        // Boost controls exist only on models supporting boost; the minute variant replaces the
        // plain one when the model also supports minute boost time.
        if (model.supports(BoilerParameter.OUTDOOR_RESET_BOOST))
        {
            if (model.supports(
                    BoilerParameter.OUTDOOR_RESET_BOOST_TIME_MINUTE))
            {
                // Only one of the two time bars is visible, and onPauseSetup relies on that
                // visibility to decide which value wins.
                boostTimeMinuteSeekbar.setVisibility(View.VISIBLE);
                boostTimeSeekbar.setVisibility(View.GONE);
            }
            else
            {
                boostTimeMinuteSeekbar.setVisibility(View.GONE);
                boostTimeSeekbar.setVisibility(View.VISIBLE);
            }
            // Both time bars share range 29, so whichever is shown has the same bounds.
            boostTimeRange = getRangeFor(29);
            boostTimeSeekbar.setRange(
                    boostTimeRange.getMin().intValue(), boostTimeRange.getMax().intValue());

            boostTimeMinuteSeekbar.setRange(
                    boostTimeRange.getMin().intValue(), boostTimeRange.getMax().intValue());

            boostTemperatureSeekbar.setDelta(true);

            boostTemperatureRange = getRangeFor(30);
            boostTemperatureSeekbar.setRange(
                    boostTemperatureRange.getMin().intValue(), boostTemperatureRange.getMax().intValue());
        }
        else
        {
            // Without boost support the whole boost layout is removed and the three fields nulled,
            // so no listener is attached and onPauseSetup and onResumeSetup skip them.
            LinearLayout tabContainer = (LinearLayout) boostLayout.getParent();
            tabContainer.removeView(boostLayout);

            boostTimeSeekbar = null;
            boostTimeMinuteSeekbar = null;
            boostTemperatureSeekbar = null;
        }

        // Show limit only if supported
        if (model.supports(BoilerParameter.SH_MAX_RATE_LIMIT))
        {
            // The rate limit bar takes its bounds from range 100 and is compared and written as a
            // whole percent.
            Range ramplim = getRangeFor(100);
            maxRateLimitSeekbar.setRange(ramplim.getMin().intValue(), ramplim.getMax().intValue());
        }
        else
        {
            // Removing the bar from its parent and nulling the field keeps later null checks from
            // writing or reading a rate limit.
            LinearLayout tabContainer = (LinearLayout) maxRateLimitSeekbar.getParent();
            tabContainer.removeView(maxRateLimitSeekbar);

            maxRateLimitSeekbar = null;
        }

        // The shutdown thumb uses the default circle painter with its value label drawn above it.
        CircleThumbPainter cp = CircleThumbPainter.createDefault(context);
        shutdownThumb = new Thumb(); // values in 2x precision
        shutdownThumb.setPainter(new ValueLabelPainter(context, cp, LabelPosition.Top));
        shutdownThumb.setLabel(Strings.getString(R.string.setup_or_shutdown_thumb));

        // DiffThumbLabel labels this thumb with both its absolute value and its distance to the
        // shutdown thumb.
        diffThumb = new Thumb(); // also in portable degrees.
        diffThumb.setPainter(new DiffThumbLabel(context));

        // The shutdown slider is used for portable degree values. However, its range of selection is limited by the
        // shutdown thumb. When the thumb moves, we must update the range of the slider.
        shutdownSlider.setLabelPlacement(LabelPlacement.Bottom);
        // The slider formats its values with the same temperature formatter as the graph.
        shutdownSlider.setFormatter(formatter);
        // diffThumb is passed first, matching its place below the shutdown thumb on the slider.
        shutdownSlider.setThumbs(diffThumb, shutdownThumb);

        // Initial range comes from the shutdown limits.
        Range shutRange = getRangeFor(12);
        // Outer and inner bounds both start at range 12's limits; onThumbStopDrag later narrows
        // the outer maximum to the shutdown thumb's value.
        shutdownSlider.setRange(
                LimitUtil.toDisplay(shutRange.getMin().intValue()),
                LimitUtil.toDisplay(shutRange.getMax().intValue()),
                LimitUtil.toDisplay(shutRange.getMin().intValue()),
                LimitUtil.toDisplay(shutRange.getMax().intValue()));

        // The graph's upper limit starts at the shutdown thumb's initial value and is kept in step
        // by shutdownThumbListener.
        outdoorResetGraph.setUpperLimit(shutdownThumb.getValue().intValue());

        // The radio group reference survives even when its layout was removed, so the listener is
        // attached whenever the view was found.
        if (graphRadioGroup != null)
        {
            graphRadioGroup.setOnCheckedChangeListener(radioCheckListener);
        }

        // Only bars that survived the model checks get the shared listener, which tells them apart
        // by identity.
        if (boostTimeSeekbar != null)
        {
            boostTimeSeekbar.addSliderListener(seekbarChangeListener);
        }

        if (boostTimeMinuteSeekbar != null)
        {
            boostTimeMinuteSeekbar.addSliderListener(seekbarChangeListener);
        }

        if (boostTemperatureSeekbar != null)
        {
            boostTemperatureSeekbar.addSliderListener(seekbarChangeListener);
        }

        if (maxRateLimitSeekbar != null)
        {
            maxRateLimitSeekbar.addSliderListener(seekbarChangeListener);
        }

        // The shift bar is always present, so its listener is attached unconditionally.
        shiftResetCurveSeekbar.addSliderListener(seekbarChangeListener);

        // Shutdown and graph thumbs report through separate listeners that run their own id logic
        // when a drag stops.
        shutdownSlider.addListener(shutdownThumbListener);
        outdoorResetGraph.setSliderListener(graphChangeListener);
    }

    /**
     * Writes the on-screen values into the primary store; with no store nothing is written and
     * on-screen edits are not saved here.
     */
    @Override
    protected void onPauseSetup()
    {
        // The store may be null when no device is bound, which is the only case this method skips.
        ActiveIdSet store = getPrimaryStore();

        if (store != null)
        {
            // Also called when the graph mode changes; writing the same values twice is harmless.
            pushGraphValues();

            if (boostTimeSeekbar != null)
            {
                // The plain time bar is written whenever it exists, even when hidden, before the
                // visible minute bar may overwrite it.
                store.setOrBoostTime(boostTimeSeekbar.getValue());
            }

            if (boostTimeMinuteSeekbar != null
                    && boostTimeMinuteSeekbar.getVisibility() == View.VISIBLE)
            {
                // When the minute bar is shown, this second write replaces the one
                // above.
                store.setOrBoostTime(boostTimeMinuteSeekbar.getValue());
            }

            // Boost temperature goes to the store as the seekbar value, with no display
            // conversion.
            if (boostTemperatureSeekbar != null)
            {
                store.setOrBoostTemp(boostTemperatureSeekbar.getValue());
            }

            if (maxRateLimitSeekbar != null)
            {
                // The seekbar holds a whole percent and the store a fraction, so 75 becomes 0.75f;
                // the same second argument 5 is used when onResumeSetup reads it back.
                store.setRampPower(maxRateLimitSeekbar.getValue().intValue() / 100f,
                        5); // always push max rate lim
            }
        }
    }

    /**
     * Loads the current graphMode's curve, shutdown, differential, shift, boost and rate values
     * into the controls, then enables the listeners; also called by the radio listener to redraw
     * after a mode change.
     */
    @Override
    protected void onResumeSetup()
    {
        // Cleared first so every setValue or setValueAndNotify below reaches the listeners without
        // activating or releasing ids.
        bindingReady = false;

        ActiveIdSet store = getPrimaryStore();

        // Returning early leaves bindingReady false, so every id-tracking listener stays inert
        // until a later resume finds a store.
        if (store == null)
        {
            return;
        }

        if (graphRadioGroup != null)
        {
            // Checking a radio button fires onCheckedChanged; this flag makes the listener ignore
            // it, otherwise it would push values and call onResumeSetup again recursively.
            suppressRadioCallback = true;

            // Mode 1 maps to the second radio button, mode 2 to the third, and any other value to
            // the first.
            switch (graphMode)
            {
                case 1:
                {
                    graphRadioGroup.check(R.id.radio_graph2);
                    break;
                }
                case 2:
                {
                    graphRadioGroup.check(R.id.radio_graph3);
                    break;
                }
                default:
                {
                    graphRadioGroup.check(R.id.radio_graph1);
                }
            }

            suppressRadioCallback = false;
        }

        // All stored values are in device units; each null leaves the matching graph or slider
        // value unchanged.
        Integer xMin = store.getOutdoorLow(graphMode);
        Integer xMax = store.getOutdoorHigh(graphMode);
        Integer yMin = store.getSetpointLow(graphMode);
        Integer yMax = store.getSetpointHigh(graphMode);
        Integer shdn = store.getShutdown(graphMode);
        Integer diff = store.getDiff(graphMode);
        Integer shif = store.getShift(graphMode);
        // No store or device property holds the graph's target, so it stays null and the graph
        // keeps its default target.
        Integer targ = null;
        // boid defaults to 15 when there is no device view or it reports no outdoor extension.
        Integer otmp = null, boid = 15;

        if (device != null && device.getView() != null)
        {
            // Both device reads assume the device view is an AylaBoilerProperties; another type
            // throws ClassCastException.
            otmp = ((AylaBoilerProperties) device.getView()).getSensorOutdoorTemp();
            boid = ((AylaBoilerProperties) device.getView()).getOrOutdoorExtension(0);

            if (boid == null)
            {
                boid = 15;
            }
        }

        if (xMin != null)
        {
            // Stored curve points are converted with LimitUtil.toDisplay before being given to the
            // graph, the reverse of pushGraphValues.
            outdoorResetGraph.setXMinValue(LimitUtil.toDisplay(xMin.intValue()));
        }

        if (xMax != null)
        {
            outdoorResetGraph.setXMaxValue(LimitUtil.toDisplay(xMax.intValue()));
        }

        if (yMin != null)
        {
            outdoorResetGraph.setYMinValue(LimitUtil.toDisplay(yMin.intValue()));
        }

        if (yMax != null)
        {
            outdoorResetGraph.setYMaxValue(LimitUtil.toDisplay(yMax.intValue()));
        }

        // The shutdown thumb must be set before the differential, because the diff thumb's
        // position is computed from it.
        if (shdn != null)
        {
            // false only marks this as not a user move. A changed value still notifies the
            // listeners, so shutdownThumbListener runs its shutdown logic; bindingReady, still
            // false here, keeps it from activating or releasing ids.
            shutdownThumb.setValueAndNotify(LimitUtil.toDisplay(shdn.intValue()), false);
        }

        if (diff != null)
        {
            // o_shdn and diff will always be of the same precision
            // eg if o_shdn = 29.5 and diff = 10,then sss_shdn.center = 19.5
            int boilingPoint = (int)shutdownThumb.getValue();
            // The stored differential is a delta, so it is converted with deltaToDisplay rather
            // than toDisplay before being subtracted from the shutdown value.
            int shdnAbs = boilingPoint - LimitUtil.deltaToDisplay(diff.intValue());

            diffThumb.setValueAndNotify(shdnAbs, false);
        }

        if (shif != null)
        {
            // Shift is passed through in device units, matching how pushGraphValues writes it
            // back.
            shiftResetCurveSeekbar.setValue(shif.intValue());
        }

        if (store.getOrBoostTime() != null)
        {
            if (boostTimeSeekbar != null)
            {
                // Both time bars get the same stored time, so switching visibility shows a
                // consistent value; the minute bar is non-null whenever the plain bar is, as both
                // are nulled together.
                boostTimeSeekbar.setValue(
                    store.getOrBoostTime().intValue());

                boostTimeMinuteSeekbar.setValue(
                        store.getOrBoostTime().intValue());
            }
        }

        if (store.getOrBoostTemp() != null)
        {
            if (boostTemperatureSeekbar != null)
            {
                boostTemperatureSeekbar.setValue(
                    store.getOrBoostTemp().intValue());
            }
        }

        // A live outdoor reading replaces the default outdoor temperature marker; a null reading
        // keeps the previous marker.
        if (otmp != null)
        {
            outdoorResetGraph.setCurrentOutdoorTemp(LimitUtil.toDisplay(otmp.intValue()));
        }

        // The stored fraction is scaled to a whole percent and truncated, so 0.75 gives 75.
        Float lim = store.getRampPower(5);

        if (lim != null && maxRateLimitSeekbar != null)
        {
            maxRateLimitSeekbar.setValue(
                    (int) (100 * lim)); // scalar percent
        }

        // Only models supporting the nonlinear graph make the curve thumbs editable and apply the
        // outdoor extension as a curve shift; other models leave the graph as it was.
        if (device != null)
        {
            if (device.getBoilerType().supports(
                    BoilerParameter.OUTDOOR_RESET_NONLINEAR_GRAPH))
            {
                outdoorResetGraph.setThumbsEditable(true);
                // boid is a delta, so deltaToDisplay is used; with no device value this applies
                // the default of 15.
                outdoorResetGraph.setCurveShift(LimitUtil.deltaToDisplay(boid.intValue()));

                if (targ != null)
                {
                    outdoorResetGraph.setTarget(LimitUtil.toDisplay(targ.intValue()));
                }
            }
        }

        // Set last, after every control holds its loaded value, so only later user changes
        // activate or release ids.
        bindingReady = true;
    }


    /**
     * Copies the graph points, shutdown, differential and shift into the store under the current
     * graphMode, converting display values back to device units; it must run before graphMode
     * changes or the values land in the wrong curve.
     */
    private void pushGraphValues()
    {
        ActiveIdSet store = getPrimaryStore();

        // The graph null check covers calls made before onViewCreated has found the views.
        if (store != null && outdoorResetGraph != null)
        {
            store.setOutdoorLow(LimitUtil.fromDisplay(
                    outdoorResetGraph.getXMinValue().intValue()), graphMode);

            store.setOutdoorHigh(LimitUtil.fromDisplay(
                    outdoorResetGraph.getXMaxValue().intValue()), graphMode);

            store.setSetpointLow(LimitUtil.fromDisplay(
                    outdoorResetGraph.getYMinValue().intValue()), graphMode);

            store.setSetpointHigh(LimitUtil.fromDisplay(
                    outdoorResetGraph.getYMaxValue().intValue()), graphMode);

            store.setShutdown(LimitUtil.fromDisplay(
                    shutdownThumb.getValue().intValue()), graphMode);

            // The differential is the gap shutdown minus diff thumb, converted as a delta; for
            // example a shutdown of 60 and a diff thumb of 40 stores deltaFromDisplay(20).
            store.setDiff(LimitUtil.deltaFromDisplay(
                    shutdownThumb.getValue() - (int) diffThumb.getValue()), graphMode);

            // Shift is stored as read from the seekbar, in device units.
            store.setShift(
                    shiftResetCurveSeekbar.getValue(), graphMode);
        }
    }

    /**
     * Applies device events live: outdoor extension changes move the curve shift and outdoor
     * sensor changes move the outdoor temperature marker; other ids are ignored.
     */
    @Override
    protected void onEvents(int[] ids, Disposable view)
    {
        // Several ids may arrive in one call; each is handled independently.
        for (int id : ids)
        {
            switch(id)
            {
                // outdoor extension changed
                case 302:
                {
                    // The view is cast to AylaBoilerProperties; a null extension leaves the
                    // current curve shift in place.
                    Integer boid = ((AylaBoilerProperties) view).getOrOutdoorExtension(0);
                    if (boid != null)
                    {
                        outdoorResetGraph.setCurveShift(LimitUtil.deltaToDisplay(boid.intValue()));
                    }

                    break;
                }
                // outdoor sensor temperature changed
                case 334:
                {
                    // A null sensor reading keeps the current outdoor temperature marker.
                    Integer otmp = ((AylaBoilerProperties) view).getSensorOutdoorTemp();
                    if (otmp != null)
                    {
                        outdoorResetGraph.setCurrentOutdoorTemp(LimitUtil.toDisplay(otmp.intValue()));
                    }

                    break;
                }
            }
        }
    }


    /**
     * Handles tab changes between the three curves by saving the shown curve, switching graphMode
     * and reloading.
     */
    private final RadioGroup.OnCheckedChangeListener radioCheckListener =
            new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Programmatic checks made in onResumeSetup set suppressRadioCallback, so only user
            // selections save and reload.
            if (!suppressRadioCallback)
            {
                // If we're receiving callback on the UI, assume the user was interacting with the screen.
                // Before saving value on this one, save the current one
                pushGraphValues();

                // The third radio button selects mode 2, the second mode 1, and any other id mode
                // 0.
                if (checkedId == R.id.radio_graph3)
                {
                    graphMode = 2;
                }
                else if (checkedId == R.id.radio_graph2)
                {
                    graphMode = 1;
                }
                else
                {
                    graphMode = 0;
                }

                // this draws the graph
                onResumeSetup();
            }
        }
    };


    /**
     * Keeps the shutdown slider consistent after a drag and tracks which shutdown and differential
     * ids differ from the device.
     */
    private final MultiSlider2.ThumbListener shutdownThumbListener =
        new MultiSlider2.ThumbListener()
    {
        // Guards against re-entry while setRange runs; any stop-drag callback arriving during it
        // returns at once.
        private boolean updating = false;
        // Last accepted differential in device units; -1 means none has been recorded yet, so
        // moving the shutdown thumb does not reposition the diff thumb.
        private int lastDiff = -1;

        @Override
        public void onThumbStartDrag(MultiSlider2 slider, Thumb thumb)
        {
            // do nothing
        }

        // Runs for both user drags and setValueAndNotify calls, since those also notify listeners.
        @Override
        public void onThumbStopDrag(MultiSlider2 slider, Thumb thumb)
        {
            if (updating)
            {
                return;
            }

            // Moving the shutdown thumb caps the slider's outer maximum at its new value, so the
            // diff thumb cannot be placed above it.
            if (thumb == shutdownThumb)
            {
                updating = true;
                // When o_shdn changes, we match our abs_sss_shdt range max as well as our abs_sss_shdt slider thumb.
                // oShdn has units in real 2x degrees e.g. 30 C
                shutdownSlider.setRange(
                        shutdownSlider.getOuterMin(),
                        shutdownThumb.getValue().intValue(),
                        shutdownSlider.getInnerMin(),
                        shutdownSlider.getInnerMax());
                // Cleared right after setRange so later callbacks, including the one from
                // setValueAndNotify below, are handled normally.
                updating = false;

                // Keeps the gap constant: with lastDiff 10, the diff thumb moves to the shutdown
                // value minus deltaToDisplay(10).
                if (lastDiff >= 0)
                {
                    int boilingPoint = (int)shutdownThumb.getValue();
                    diffThumb.setValueAndNotify(
                            boilingPoint - LimitUtil.deltaToDisplay(lastDiff), false);
                }

                // The graph's upper limit follows the shutdown thumb.
                outdoorResetGraph.setUpperLimit(shutdownThumb.getValue().intValue());
            }
            else if (thumb == diffThumb)
            {
                // Enforce the diff range on o_shdn - diff.
                Range range = getRangeFor(13);
                // The gap is computed in device units by converting both thumb values with
                // fromDisplay.
                int diff = LimitUtil.fromDisplay(shutdownThumb.getValue())
                        - LimitUtil.fromDisplay(diffThumb.getValue());

                // A gap larger than the range's upper bound (Range.getMax) is pulled back to exactly
                // that bound. For example, with a shutdown of 30, a bound of 10 and a gap of 14,
                // clip is 20 and the gap becomes 10. A clipped value is not stored in lastDiff.
                if (diff > range.getMax().intValue())
                {
                    int clip = LimitUtil.fromDisplay(shutdownThumb.getValue())
                            - range.getMax().intValue();

                    // setValue is setValueAndNotify with fromUser false; listeners, this one
                    // included, are still notified of the clipped value.
                    diffThumb.setValue(LimitUtil.toDisplay(clip));
                }
                else
                {
                    // Only an accepted, unclipped gap is remembered for later shutdown moves.
                    lastDiff = diff;
                }
            }

            // Id tracking happens only with a device and after onResumeSetup has finished loading.
            if (device != null && bindingReady)
            {
                ActiveIdSet store = getPrimaryStore();
                Disposable view = device.getView();

                // Shutdown ids (12, 19, 26 for modes 0, 1, 2) change only for the shutdown thumb;
                // the differential ids below are rechecked for either thumb, because moving the
                // shutdown thumb also moves the diff thumb.
                if (thumb == shutdownThumb)
                {
                    switch (graphMode)
                    {
                        case 0:
                        {
                            // The id is activated when the thumb value differs from the device's
                            // shutdown for this mode and released when equal.
                            if (!shutdownThumb.getValue().equals(((AylaBoilerProperties) view).getOrShutdown(
                                    graphMode)))
                            {
                                store.activate(12);
                            }
                            else
                            {
                                store.release(12);
                            }
                            break;
                        }
                        case 1:
                        {
                            if (!shutdownThumb.getValue().equals(((AylaBoilerProperties) view).getOrShutdown(
                                    graphMode)))
                            {
                                store.activate(19);
                            }
                            else
                            {
                                store.release(19);
                            }
                            break;
                        }
                        case 2:
                        {
                            if (!shutdownThumb.getValue().equals(((AylaBoilerProperties) view).getOrShutdown(
                                    graphMode)))
                            {
                                store.activate(26);
                            }
                            else
                            {
                                store.release(26);
                            }
                            break;
                        }
                    }
                }

                // The gap between the two thumbs is compared with the device's differential; the
                // ids are 13, 20 and 27 for modes 0, 1 and 2.
                Integer sdiff = shutdownThumb.getValue() - diffThumb.getValue();

                switch (graphMode)
                {
                    case 0:
                    {
                        if (!sdiff.equals(((AylaBoilerProperties) view).getOrDiff(
                                graphMode)))
                        {
                            store.activate(13);
                        }
                        else
                        {
                            store.release(13);
                        }
                        break;
                    }
                    case 1:
                    {
                        if (!sdiff.equals(((AylaBoilerProperties) view).getOrDiff(
                                graphMode)))
                        {
                            store.activate(20);
                        }
                        else
                        {
                            store.release(20);
                        }
                        break;
                    }
                    case 2:
                    {
                        if (!sdiff.equals(((AylaBoilerProperties) view).getOrDiff(
                                graphMode)))
                        {
                            store.activate(27);
                        }
                        else
                        {
                            store.release(27);
                        }
                        break;
                    }
                }
            }
        }
    };


    /**
     * Shared by the boost time, minute, boost temperature, shift and rate limit bars; it activates
     * an id when a bar's value differs from the device value and releases it when equal.
     */
    private final RangedSeekbar.ValueListener seekbarChangeListener =
            new RangedSeekbar.ValueListener()
    {
        // Reassigned on every call, so no state carries over between callbacks.
        ActiveIdSet store;
        Disposable view;

        @Override
        public void onValueChanged(RangedSeekbar slider, int value)
        {
            // Calls made while values are loading, or with no device, change no ids.
            if (device == null || !bindingReady)
            {
                return;
            }

            store = getPrimaryStore();
            view = device.getView();

            // The bar is identified by equality with the fields; nulled fields never match, and
            // those bars have no listener anyway.
            if (slider.equals(boostTimeSeekbar))
            {
                // Both time bars share id 29, so whichever is visible controls it.
                if (!boostTimeSeekbar.getValue().equals(
                        ((AylaBoilerProperties) view).getOrBoostTime()))
                {
                    store.activate(29);
                }
                else
                {
                    store.release(29);
                }
            }
            else if (slider.equals(boostTimeMinuteSeekbar))
            {
                if (!boostTimeMinuteSeekbar.getValue().equals(
                        ((AylaBoilerProperties) view).getOrBoostTime()))
                {
                    store.activate(29);
                }
                else
                {
                    store.release(29);
                }
            }
            else if (slider.equals(boostTemperatureSeekbar))
            {
                if (!boostTemperatureSeekbar.getValue().equals(
                        ((AylaBoilerProperties) view).getOrBoostTemp()))
                {
                    store.activate(30);
                }
                else
                {
                    store.release(30);
                }
            }
            else if (slider.equals(shiftResetCurveSeekbar))
            {
                // Shift ids are 14, 21 and 28 for modes 0, 1 and 2; any other mode changes
                // nothing.
                switch (graphMode)
                {
                    case 0:
                    {
                        if (!shiftResetCurveSeekbar.getValue().equals(
                                ((AylaBoilerProperties) view).getOrShift(graphMode)))
                        {
                            store.activate(14);
                        }
                        else
                        {
                            store.release(14);
                        }
                        break;
                    }
                    case 1:
                        if (!shiftResetCurveSeekbar.getValue().equals(
                                ((AylaBoilerProperties) view).getOrShift(graphMode)))
                        {
                            store.activate(21);
                        }
                        else
                        {
                            store.release(21);
                        }
                        break;
                    case 2:
                        if (!shiftResetCurveSeekbar.getValue().equals(
                                ((AylaBoilerProperties) view).getOrShift(graphMode)))
                        {
                            store.activate(28);
                        }
                        else
                        {
                            store.release(28);
                        }
                        break;
                }
            }
            else if (slider.equals(maxRateLimitSeekbar))
            {
                // A null device rate releases id 100; otherwise the device fraction is scaled to a
                // truncated percent, so 0.75 compares as 75.
                Float own = ((AylaBoilerProperties) view).getRampPower(5);

                if (own != null && maxRateLimitSeekbar.getValue().intValue()
                        != (int) (own * 100.0F))
                {
                    store.activate(100);
                }
                else
                {
                    store.release(100);
                }
            }
        }
    };


    /**
     * Tracks curve point edits: x thumb 0 is the outdoor low and thumb 1 the high, y thumb 0 the
     * setpoint low and thumb 1 the high, each compared with the device value for the current mode.
     */
    private final MultiSlider2.ThumbListener graphChangeListener =
            new MultiSlider2.ThumbListener()
    {
        @Override
        public void onThumbStartDrag(MultiSlider2 slider, Thumb thumb)
        {
            // do nothing
        }

        @Override
        public void onThumbStopDrag(MultiSlider2 slider, Thumb thumb)
        {
            // Drags before loading completes, or with no device, change no ids.
            if (device == null || !bindingReady)
            {
                return;
            }

            ActiveIdSet store = getPrimaryStore();
            Disposable view = device.getView();

            // Only stop-drag events from xAxisSlider or yAxisSlider act; any other slider is
            // ignored.
            if (slider.equals(xAxisSlider))
            {
                // X ids per mode: low 8, 15, 22 and high 10, 17, 24 for modes 0, 1, 2.
                switch (graphMode)
                {
                    case 0:
                    {
                        if (thumb.equals(xAxisSlider.getThumb(1)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrOutdoorHigh(graphMode)))
                            {
                                store.activate(10);
                            }
                            else
                            {
                                store.release(10);
                            }
                        }
                        else if (thumb.equals(xAxisSlider.getThumb(0)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrOutdoorLow(graphMode)))
                            {
                                store.activate(8);
                            }
                            else
                            {
                                store.release(8);
                            }
                        }
                        break;
                    }
                    case 1:
                    {
                        if (thumb.equals(xAxisSlider.getThumb(1)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrOutdoorHigh(graphMode)))
                            {
                                store.activate(17);
                            }
                            else
                            {
                                store.release(17);
                            }
                        }
                        else if (thumb.equals(xAxisSlider.getThumb(0)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrOutdoorLow(graphMode)))
                            {
                                store.activate(15);
                            }
                            else
                            {
                                store.release(15);
                            }
                        }
                        break;
                    }
                    case 2:
                    {
                        if (thumb.equals(xAxisSlider.getThumb(1)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrOutdoorHigh(graphMode)))
                            {
                                store.activate(24);
                            }
                            else
                            {
                                store.release(24);
                            }
                        }
                        else if (thumb.equals(xAxisSlider.getThumb(0)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrOutdoorLow(graphMode)))
                            {
                                store.activate(22);
                            }
                            else
                            {
                                store.release(22);
                            }
                        }
                        break;
                    }
                }
            }
            else if (slider.equals(yAxisSlider))
            {
                // Y ids per mode: low 9, 16, 23 and high 11, 18, 25 for modes 0, 1, 2.
                switch (graphMode)
                {
                    case 0:
                    {
                        if (thumb.equals(yAxisSlider.getThumb(1)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrSetpointHigh(graphMode)))
                            {
                                store.activate(11);
                            }
                            else
                            {
                                store.release(11);
                            }
                        }
                        else if (thumb.equals(yAxisSlider.getThumb(0)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrSetpointLow(graphMode)))
                            {
                                store.activate(9);
                            }
                            else
                            {
                                store.release(9);
                            }
                        }
                        break;
                    }
                    case 1:
                    {
                        if (thumb.equals(yAxisSlider.getThumb(1)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrSetpointHigh(graphMode)))
                            {
                                store.activate(18);
                            }
                            else
                            {
                                store.release(18);
                            }
                        }
                        else if (thumb.equals(yAxisSlider.getThumb(0)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrSetpointLow(graphMode)))
                            {
                                store.activate(16);
                            }
                            else
                            {
                                store.release(16);
                            }
                        }
                        break;
                    }
                    case 2:
                    {
                        if (thumb.equals(yAxisSlider.getThumb(1)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrSetpointHigh(graphMode)))
                            {
                                store.activate(25);
                            }
                            else
                            {
                                store.release(25);
                            }
                        }
                        else if (thumb.equals(yAxisSlider.getThumb(0)))
                        {
                            if (!thumb.getValue().equals(((AylaBoilerProperties) view).getOrSetpointLow(graphMode)))
                            {
                                store.activate(23);
                            }
                            else
                            {
                                store.release(23);
                            }
                        }
                        break;
                    }
                }
            }
        }
    };


    /**
     * Labels the diff thumb with its distance to the shutdown thumb in the value box and its
     * absolute value as the thumb label.
     */
    private class DiffThumbLabel extends ValueLabelPainter
    {
        DiffThumbLabel(Context context)
        {
            // The circle is drawn on the TOP_OR_RIGHT side; the label position passed here is
            // replaced by setPosition below.
            super(context, CircleThumbPainter.create(
                    context, Side.TOP_OR_RIGHT), LabelPosition.Top);

            // The label is always shown and placed below the thumb.
            setShown(true);
            setPosition(LabelPosition.Bottom);
        }

        @Override
        protected void updateText(Thumb thumb)
        {
            // The bottom text is the formatted distance from this thumb to the shutdown thumb, not
            // the thumb's own value.
            String text = formatThumbText(thumb,
                    ScaleUtil.distanceBetween(thumb, shutdownThumb.getValue().intValue()));
            valueBox.setBottomText(text);
            valueBox.setTopText(
                    Strings.getString(R.string.setup_or_diff_thumb));
        }

        @Override
        public void drawLabel(
                Canvas canvas, Thumb thumb, boolean enabled)
        {
            // The thumb's own label is refreshed with its absolute value on every draw, before the
            // base class paints it.
            thumb.setLabel(formatThumbText(thumb, thumb.getValue().intValue()));
            super.drawLabel(canvas, thumb, enabled);
        }

        private String formatThumbText(Thumb thumb, int value)
        {
            // With no formatter on the owning slider, the plain integer is shown without a unit.
            ValueFormatter formatter = thumb.getOwner().getValueFormatter();
            String text = formatter == null ? value + "" : formatter.formatWithUnit(Integer.valueOf(value));
            return text;
        }
    }
}
