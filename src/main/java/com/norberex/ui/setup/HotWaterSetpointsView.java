/*
 * Builds a hot-water setpoint screen with a boiler setpoint slider, a tank slider carrying min,
 * setpoint and max thumbs, and a stacked slider for the tank's lower and upper offsets. The
 * constructor inflates the layout, shows or hides parts according to what the boiler model
 * supports, reads limits from a range provider and seeds every thumb with a default. Public
 * getters and setters convert between stored temperatures and display units through LimitUtil, and
 * the offsets are read as thumb positions relative to the setpoint. An inner listener re-anchors
 * the offset slider when the tank setpoint is released and pulls offsets and tank limits back
 * within bounds, using an updating flag to skip its own changes, while a validator keeps user
 * drags of min, setpoint and max in order.
 */
package com.norberex.ui.setup;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import app.limits.herald.HeraldRangeProvider;
import app.limits.RangeProvider;
import shared.lib.util.device.Analytics;
import common.scale.ScaleUtil;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.TemperatureFormatter;
import com.norberex.ui.ValueFormatter;
import com.norberex.ui.views.CircleThumbPainter;
import com.norberex.ui.views.MultiSlider;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.SectionTitle;
import com.norberex.ui.views.StackedSlider;
import com.norberex.ui.views.Thumb;
import com.norberex.ui.views.ThumbPainter;
import com.norberex.ui.views.ValueLabelPainter;

import static app.common.util.LimitUtil.deltaToDisplay;
import static app.common.util.LimitUtil.deltaFromDisplay;
import static app.common.util.LimitUtil.toDisplay;
import static app.common.util.LimitUtil.fromDisplay;

/**
 * The controller may be null; the view then falls back to BoilerModel.UNKNOWN and to a fresh
 * HeraldRangeProvider for every range lookup.
 */
public class HotWaterSetpointsView extends LinearLayout {

    /**
     * Source of the boiler model and the range provider; the tank min and max corrections in the
     * listener do nothing while this is null.
     */
    private final BoilerController boiler;

    private final MultiSlider boilerSetpointSlider;

    /**
     * Not final because the constructor removes this slider from the layout and sets the field to
     * null, so every later use must check for null.
     */
    private StackedSlider boilerDiffSlider;

    private final MultiSlider tankSetpointSlider;

    private final StackedSlider tankDiffSlider;
    private final Thumb boilerSetpointThumb;
    private final Thumb boilerUpperOffsetThumb;
    private final Thumb boilerLowerOffsetThumb;
    private final Thumb tankSetpointThumb;
    private final Thumb tankMinThumb;
    private final Thumb tankMaxThumb;
    private final Thumb tankUpperOffsetThumb;
    private final Thumb tankLowerOffsetThumb;
    /**
     * These three limits are in stored units: the listener compares them with the getter results
     * and passes them through deltaToDisplay before positioning thumbs.
     */
    private final int boilerOffsetMax;
    private final int tankOffsetMax;
    private final int diffLimit;

    /**
     * The optional caller listener is added to the same three sliders after the inner
     * sliderListener.
     */
    public HotWaterSetpointsView(
            final Context ctx,
            final BoilerController ctl,
            final MultiSlider2.ThumbListener listener
    ) {
        super(ctx);

        this.boiler = ctl;

        // A null controller is treated as an unknown model, so the supports checks below answer
        // for that model.
        final BoilerModel type =
                (ctl == null ? BoilerModel.UNKNOWN : ctl.getBoilerType());

        // Inflating must come before the findViewById calls, which would otherwise find nothing.
        inflate(ctx, R.layout.setup_hw_setpoints_view, this);

        // One temperature formatter is shared by all three sliders and so also drives formatValue.
        final TemperatureFormatter tempFormatter = Analytics.getInstance().getTemperatureFormatter();

        boilerSetpointSlider = this.findViewById(R.id.boilerSetpointSlider);
        boilerDiffSlider = this.findViewById(R.id.boilerDiffOffsetSlider);
        tankSetpointSlider = this.findViewById(R.id.tankSetpointSlider);
        tankDiffSlider = this.findViewById(R.id.tankDiffOffsetSlider);

        final SectionTitle boilerTitle = this.findViewById(R.id.hw_boiler_title);

        boilerSetpointThumb = new Thumb();
        boilerUpperOffsetThumb = new Thumb();
        boilerLowerOffsetThumb = new Thumb();
        tankSetpointThumb = new Thumb();
        tankMinThumb = new Thumb();
        tankMaxThumb = new Thumb();
        tankUpperOffsetThumb = new Thumb();
        tankLowerOffsetThumb = new Thumb();

        final SectionTitle tankTitle = this.findViewById(R.id.dhwTankSectionTitle);

        if (type.supports(BoilerParameter.DHW_RELABEL_TANK_SETPOINT)) {
            tankTitle.setTitle(
                    Strings.getUnitString(R.string.setup_setpoints_dhw_title, type)
            );
        } else {
            tankTitle.setTitle(
                    Strings.getUnitString(R.string.setup_setpoints_dhw_tank_title, type)
            );
        }

        // A fixed tank offset hides the upper offset thumb and passes false to applyEnabledState
        // on the tank diff slider; otherwise the thumb is shown and true is passed.
        if (type.supports(BoilerParameter.DHW_TANK_OFFSET_FIXED)) {
            this.tankUpperOffsetThumb.setVisible(false);
            this.tankDiffSlider.applyEnabledState(false, true);
        } else {
            this.tankUpperOffsetThumb.setVisible(true);
            this.tankDiffSlider.applyEnabledState(true, true);
        }

        // Without boiler setpoint support the whole boiler section is hidden, yet its slider is
        // still configured below.
        if (!type.supports(BoilerParameter.DHW_BOILER_SETPOINT)) {
            boilerSetpointSlider.setVisibility(GONE);
            boilerDiffSlider.setVisibility(GONE);
            boilerTitle.setVisibility(GONE);
        } else {
            boilerTitle.setTitle(
                Strings.getUnitString(R.string.setup_setpoints_dhw_boiler_title, type)
            );
        }

        if (!type.supports(BoilerParameter.DHW_TANK_OFFSET_DIFF)) {
            tankDiffSlider.setVisibility(GONE);
        }

        // The upper bound (Range.getMax) of each loaded range is used as the limit. If a setting
        // has no range, loadRange gives 0..Integer.MAX_VALUE, so the limit becomes MAX_VALUE.
        boilerOffsetMax = loadRange(36).getMax().intValue();
        tankOffsetMax = loadRange(144).getMax().intValue();
        // diffLimit caps the lower offsets of both tank and boiler in the listener, while the two
        // offset maxima cap the upper offsets.
        diffLimit = loadRange(33).getMax().intValue();

        // This circle painter is shared by the top labels and the upper offset label.
        final CircleThumbPainter tp = CircleThumbPainter.createDefault(ctx);

        // A single bottom label painter serves both the min and the max thumbs.
        final ValueLabelPainter bottomLabeler = new ValueLabelPainter(
                ctx,
                tp,
                ValueLabelPainter.LabelPosition.Bottom
        );

        // --- boiler setpoint (top) ---
        boilerSetpointThumb.setPainter(new ValueLabelPainter(
                ctx,
                tp,
                ValueLabelPainter.LabelPosition.Top
        ));
        boilerSetpointThumb.setLabel(Strings.getString(R.string.setup_setpoints_setpoint_thumb));
        boilerSetpointSlider.setThumbs(new Thumb[]{boilerSetpointThumb});

        // --- tank limits (bottom) ---
        tankMinThumb.setPainter(bottomLabeler);
        tankMaxThumb.setPainter(bottomLabeler);
        tankMinThumb.setLabel(Strings.getString(R.string.setup_setpoints_min_thumb));
        tankMaxThumb.setLabel(Strings.getString(R.string.setup_setpoints_max_thumb));

        // --- dhw setpoint (top) ---
        tankSetpointThumb.setPainter(new ValueLabelPainter(
                ctx,
                tp,
                ValueLabelPainter.LabelPosition.Top
        ));
        tankSetpointThumb.setLabel(Strings.getString(R.string.setup_setpoints_tank_setpoint));

        // set the tank thumbs
        tankSetpointSlider.setThumbs(new Thumb[]{tankMinThumb, tankSetpointThumb, tankMaxThumb});

        // setup diff slider
        tankLowerOffsetThumb.setPainter(new DiffLabel(ctx));
        // The lower thumb shows its distance below the setpoint and the upper thumb its distance
        // above it.
        tankUpperOffsetThumb.setPainter(new OffsetLabel(ctx, tp));
        tankDiffSlider.setThumbs(tankLowerOffsetThumb, tankUpperOffsetThumb);

        // The inner listener is what keeps the offset slider anchored to the setpoint and clamps
        // the offsets after each drag.
        boilerSetpointSlider.addListener(sliderListener);
        tankSetpointSlider.addListener(sliderListener);
        tankDiffSlider.addListener(sliderListener);

        if (listener != null) {
            boilerSetpointSlider.addListener(listener);
            tankSetpointSlider.addListener(listener);
            tankDiffSlider.addListener(listener);
        }

        boilerSetpointSlider.setFormatter(tempFormatter);
        tankSetpointSlider.setFormatter(tempFormatter);
        tankDiffSlider.setFormatter(tempFormatter);

        // set the clamp for tank slider
        tankSetpointSlider.setValidator(thumbClamp);

        /// --- what is the range of the tank thumb? ---
        final RangeProvider.Range tankRange = loadRange(103);

        // The third argument is the upper bound plus the offset limit. For example, a range of 40
        // to 80 with tankOffsetMax 10 gives 40, 80 and 90, each passed through toDisplay.
        tankSetpointSlider.setRange(
                toDisplay(tankRange.getMin().intValue()),
                toDisplay(tankRange.getMax().intValue()),
                toDisplay(tankRange.getMax().intValue() + this.tankOffsetMax)
        );

        // Same pattern as the tank range: for a range of 30 to 85 with boilerOffsetMax 15 the
        // slider receives toDisplay of 30, 85 and 100.
        final RangeProvider.Range boilerRange = loadRange(32);
        boilerSetpointSlider.setRange(
                toDisplay(boilerRange.getMin().intValue()),
                toDisplay(boilerRange.getMax().intValue()),
                toDisplay(boilerRange.getMax().intValue() + this.boilerOffsetMax)
        );

        // default values
        boilerSetpointThumb.setValueAndNotify(toDisplay(135), false);
        // Defaults are given in stored units and pass through toDisplay; the tank values 5, 72 and
        // 90 keep min below setpoint below max, the order the validator enforces.
        tankMinThumb.setValueAndNotify(toDisplay(5), false);
        tankSetpointThumb.setValueAndNotify(toDisplay(72), false);
        tankMaxThumb.setValueAndNotify(toDisplay(90), false);
        tankUpperOffsetThumb.setValueAndNotify(toDisplay(60), false);
        tankLowerOffsetThumb.setValueAndNotify(toDisplay(10), false);

        // the boiler diff slider is always removed from the layout
        final LinearLayout parent = (LinearLayout) this.boilerDiffSlider.getParent();
        // The cast assumes the slider's parent is a LinearLayout.
        parent.removeView(this.boilerDiffSlider);
        // After this, getBoilerDiffSlider returns null and the listener's null checks skip the
        // boiler offset range update.
        this.boilerDiffSlider = null;
    }

    public Thumb getTankUpperOffsetThumb() {
        return tankUpperOffsetThumb;
    }

    public StackedSlider getBoilerDiffSlider() {
        return boilerDiffSlider;
    }

    public Thumb getBoilerLowerOffsetThumb() {
        return boilerLowerOffsetThumb;
    }

    public StackedSlider getTankDiffSlider() {
        return tankDiffSlider;
    }

    public Thumb getTankLowerOffsetThumb() {
        return tankLowerOffsetThumb;
    }

    public Thumb getTankMaxThumb() {
        return tankMaxThumb;
    }

    public Thumb getTankMinThumb() {
        return tankMinThumb;
    }

    /**
     * The value getters convert the thumb's display value back to stored units with fromDisplay.
     */
    public Integer getTankMax() {
        return fromDisplay(tankMaxThumb.getValue());
    }

    public Integer getTankMin() {
        return fromDisplay(tankMinThumb.getValue());
    }

    public Integer getBoilerSetpoint() {
        return fromDisplay(boilerSetpointThumb.getValue());
    }

    public Integer getTankSetpoint() {
        return fromDisplay(tankSetpointThumb.getValue());
    }

    public Integer getTankLowerOffset() {
        // This is positive while the lower offset thumb sits below the setpoint, and the result is
        // converted by deltaFromDisplay.
        return deltaFromDisplay(tankSetpointThumb.getValue() - tankLowerOffsetThumb.getValue());
    }

    public Integer getTankUpperOffset() {
        // Setpoint minus nothing: upper thumb minus setpoint, so with display values 60 and 70 the
        // result is deltaFromDisplay(10).
        return deltaFromDisplay(tankUpperOffsetThumb.getValue() - tankSetpointThumb.getValue());
    }

    public Integer getBoilerLowerOffset() {
        // Mirrors getTankLowerOffset, measured from the boiler setpoint thumb.
        return deltaFromDisplay(boilerSetpointThumb.getValue() - boilerLowerOffsetThumb.getValue());
    }

    public Integer getBoilerUpperOffset() {
        return deltaFromDisplay(boilerUpperOffsetThumb.getValue() - boilerSetpointThumb.getValue());
    }

    /**
     * The value is clamped to the current min and max thumbs; with max 80 and min 40 a request for
     * 90 becomes 80, and if min exceeds max the min wins because it is applied last.
     */
    public void setTankSetpoint(final int temperature) {

        int v = toDisplay(temperature);

        // enforce lower/upper bounds
        v = Math.min(v, tankMaxThumb.getValue());
        v = Math.max(v, tankMinThumb.getValue());

        tankSetpointThumb.setValueAndNotify(v, false);
    }

    /**
     * The thumb is placed relative to the current setpoint, so the setpoint must be set first.
     */
    public void setTankUpperOffset(final int diff) {
        int delta = deltaToDisplay(diff);
        tankUpperOffsetThumb.setValue(this.tankSetpointThumb.getValue() + delta);
    }

    /**
     * The lower thumb sits delta display units below the current setpoint.
     */
    public void setTankLowerOffset(final int diff) {
        int delta = deltaToDisplay(diff);
        tankLowerOffsetThumb.setValue(tankSetpointThumb.getValue() - delta);
    }

    public Thumb getTankSetpointThumb() {
        return tankSetpointThumb;
    }

    public MultiSlider getTankSlider() {
        return tankSetpointSlider;
    }

    /**
     * Ranges come from the controller's display provider, or from a new HeraldRangeProvider when
     * there is no controller.
     */
    private RangeProvider.Range loadRange(final int setting) {

        final RangeProvider p = boiler == null ? new HeraldRangeProvider() : boiler.getDisplay();
        final RangeProvider.Range r = p.getRangeForSetting(setting);

        // A missing range falls back to 0..Integer.MAX_VALUE, so callers always get a non-null
        // Range. Callers that read getMax then see Integer.MAX_VALUE.
        if (r == null) {
            return new RangeProvider.Range(0, Integer.MAX_VALUE);
        } else {
            return r;
        }
    }

    // formats a value with the formatter of the thumb's slider, or as a plain number
    private String formatValue(final Thumb t, final int value) {
        // The formatter belongs to the slider owning the thumb; without one the value is shown as
        // a plain number.
        final ValueFormatter formatter = t.getOwner().getValueFormatter();
        return formatter == null ? "" + value : formatter.formatWithUnit(value);
    }

    /**
     * Unlike setTankSetpoint, this does no clamping against the other thumbs.
     */
    public void setTankMin(final int temperature) {

        tankMinThumb.setValue(toDisplay(temperature));
    }

    public void setTankMax(final int temperature) {

        tankMaxThumb.setValue(toDisplay(temperature));
    }

    /**
     * No clamping is applied, unlike the tank setpoint.
     */
    public void setBoilerSetpoint(final int temperature) {

        int v = toDisplay(temperature);

        boilerSetpointThumb.setValueAndNotify(v, false);
    }

    public Thumb getBoilerUpperOffsetThumb() {
        return boilerUpperOffsetThumb;
    }

    public MultiSlider getBoilerSlider() {
        return boilerSetpointSlider;
    }

    /**
     * Placed relative to the current boiler setpoint, so set that first.
     */
    public void setBoilerUpperOffset(final int diff) {
        int delta = deltaToDisplay(diff);
        boilerUpperOffsetThumb.setValue(this.boilerSetpointThumb.getValue() + delta);
    }

    public Thumb getBoilerSetpointThumb() {
        return boilerSetpointThumb;
    }

    public void setBoilerLowerOffset(final int diff) {
        int delta = deltaToDisplay(diff);
        boilerLowerOffsetThumb.setValue(boilerSetpointThumb.getValue() - delta);
    }

    /**
     * Reacts to drag start and stop on all three sliders and holds the remembered offsets between
     * drags.
     */
    private final MultiSlider2.ThumbListener sliderListener = new MultiSlider2.ThumbListener() {

        // guards against reacting to our own updates
        private boolean updating = false;

        // Remembered distances from ScaleUtil.distanceBetween, reapplied around the setpoint when
        // it is released; they start at 0.
        private int boilerUpperOffset;
        private int boilerLowerOffset;
        private int tankUpperOffset;
        private int tankLowerOffset;

        // Starting a drag on one slider clears the active thumb of its partner slider, so only one
        // of each pair is active.
        @Override
        public void onThumbStartDrag(MultiSlider2 sender, Thumb t) {

            if (t == boilerSetpointThumb) {

                if (boilerDiffSlider != null) {
                    boilerDiffSlider.setActiveThumb(null);
                }

            } else if ((t == boilerUpperOffsetThumb) || (t == boilerLowerOffsetThumb)) {
                boilerSetpointSlider.setActiveThumb(null);

            } else if ((t == tankMinThumb) || (t == tankMaxThumb) || (t == tankSetpointThumb)) {
                tankDiffSlider.setActiveThumb(null);
            } else if ((t == tankUpperOffsetThumb) || (t == tankLowerOffsetThumb)) {
                tankSetpointSlider.setActiveThumb(null);
            }
        }

        @Override
        public void onThumbStopDrag(final MultiSlider2 sender, final Thumb t) {

            // Set true around the view's own corrections, so stop events caused by them are
            // ignored.
            if (updating) return;

            if (t == boilerSetpointThumb) {

                if (boilerDiffSlider != null) {

                    updating = true;

                    boilerDiffSlider.setRangeWithLimits(
                            Math.max(
                                    boilerSetpointSlider.getMinValue(),
                                    boilerSetpointThumb.getValue() - deltaToDisplay(diffLimit)
                            ),

                            boilerSetpointThumb.getValue(),
                            boilerSetpointThumb.getValue(),
                            boilerSetpointThumb.getValue() + deltaToDisplay(boilerOffsetMax),

                            boilerSetpointSlider.getMinValue(),
                            boilerSetpointSlider.getMaxValue() + deltaToDisplay(boilerOffsetMax)

                    );

                    updating = false;
                }

                // retain offsets if we have them.
                if (boilerUpperOffset >= 0) {
                    // After the range moves, each offset thumb is put back at its remembered
                    // distance from the new setpoint.
                    boilerUpperOffsetThumb.setValueAndNotify(
                            this.boilerUpperOffset + boilerSetpointThumb.getValue(),
                            false
                    );
                }

                if (boilerLowerOffset >= 0) {
                    boilerLowerOffsetThumb.setValueAndNotify(
                            boilerSetpointThumb.getValue() - boilerLowerOffset,
                            false
                    );
                }

            } else if (t == boilerUpperOffsetThumb) {

                // An offset above the limit snaps back to boilerOffsetMax and the remembered
                // offset keeps its old value; otherwise the new distance is remembered.
                if (getBoilerUpperOffset() > boilerOffsetMax) {

                    // reset to the limit
                    updating = true;
                    setBoilerUpperOffset(boilerOffsetMax);
                    updating = false;

                } else {
                    boilerUpperOffset = ScaleUtil.distanceBetween(
                            boilerSetpointThumb,
                            boilerUpperOffsetThumb.getValue()
                    );
                }

            } else if (t == boilerLowerOffsetThumb) {

                // Same check for the lower side, capped by diffLimit.
                if (getBoilerLowerOffset() > diffLimit) {
                    // emergency reset
                    updating = true;
                    setBoilerLowerOffset(diffLimit);
                    updating = false;

                } else {
                    boilerLowerOffset = ScaleUtil.distanceBetween(
                            boilerLowerOffsetThumb,
                            boilerSetpointThumb.getValue()
                    );
                }

            } else if (t == tankSetpointThumb) {

                // The flag covers the range change so that any stop event it causes returns early.
                updating = true;

                // tank setpoint
                tankDiffSlider.setRangeWithLimits(
                        Math.max(
                                tankSetpointSlider.getMinValue(),
                                tankSetpointThumb.getValue() - deltaToDisplay(diffLimit)
                        ),

                        tankSetpointThumb.getValue(),
                        tankSetpointThumb.getValue(),
                        tankSetpointThumb.getValue() + deltaToDisplay(tankOffsetMax),

                        tankSetpointSlider.getMinValue(),
                        tankSetpointSlider.getMaxValue() + deltaToDisplay(tankOffsetMax)
                );
                updating = false;

                // retain offsets
                if (tankUpperOffset >= 0) {
                    tankUpperOffsetThumb.setValueAndNotify(
                            tankSetpointThumb.getValue() + tankUpperOffset,
                            false
                    );
                }

                if (tankLowerOffset >= 0) {
                    tankLowerOffsetThumb.setValueAndNotify(
                            tankSetpointThumb.getValue() - tankLowerOffset,
                            false
                    );
                }

            } else if (t == tankUpperOffsetThumb) {

                // With tankOffsetMax 10, dragging to an offset of 14 puts the thumb back at
                // setpoint plus deltaToDisplay(10).
                if (getTankUpperOffset() > tankOffsetMax) {
                    // emergency reset
                    updating = true;
                    setTankUpperOffset(tankOffsetMax);
                    updating = false;

                } else {
                    tankUpperOffset = ScaleUtil.distanceBetween(
                            tankSetpointThumb,
                            tankUpperOffsetThumb.getValue()
                    );
                }

            } else if (t == tankLowerOffsetThumb) {

                // A lower offset beyond diffLimit is reset to diffLimit below the setpoint; a
                // valid one is remembered.
                if (getTankLowerOffset() > diffLimit) {
                    // emergency reset
                    updating = true;
                    setTankLowerOffset(diffLimit);
                    updating = false;

                } else {
                    tankLowerOffset = ScaleUtil.distanceBetween(
                            tankLowerOffsetThumb,
                            tankSetpointThumb.getValue()
                    );
                }

            } else if (t == tankMinThumb) {

                // Read straight from the controller with no fallback, so without a controller or a
                // range no correction is made.
                final RangeProvider.Range r = (boiler != null ? boiler.getDisplay().getRangeForSetting(34) : null);
                final Number boilMinimum = (r == null ? null : r.getMax());

                // A tank minimum above this setting's upper bound (Range.getMax) is pulled down to it.
                if ((boilMinimum != null) && getTankMin() > boilMinimum.intValue()) {

                    updating = true;
                    setTankMin(boilMinimum.intValue());
                    updating = false;
                }

            } else if (t == tankMaxThumb) {

                // Uses the lower bound of this setting's range, again only when a controller and
                // range exist.
                final RangeProvider.Range r = (boiler != null ? boiler.getDisplay().getRangeForSetting(35) : null);
                final Number boilMaximum = (r == null ? null : r.getMin());

                // A tank maximum below this setting's lower bound (Range.getMin) is raised to it.
                if ((boilMaximum != null) && getTankMax() < boilMaximum.intValue()) {
                    updating = true;
                    setTankMax(boilMaximum.intValue());
                    updating = false;
                }
            }
        }
    };

    /**
     * Keeps the tank thumbs ordered as min, setpoint, max during user drags.
     */
    private final MultiSlider2.ThumbValidator thumbClamp = new MultiSlider2.ThumbValidator() {
        @Override
        public int validate(Thumb t, int v, boolean fromUser) {

            // Only user moves and steps are clamped; programmatic values pass through unchanged.
            // The validator is installed only on the tank setpoint slider, whose thumbs
            // are the three handled here.
            if (!fromUser) {

                return v;

            } else if (t == tankMinThumb) {

                // For v 85 with max 80 and setpoint 70, the min thumb stops at 70.
                return Math.min(
                        Math.min(v, tankMaxThumb.getValue()),
                        tankSetpointThumb.getValue()
                );

            } else if (t == tankMaxThumb) {

                // For v 50 with min 40 and setpoint 70, the max thumb stops at 70.
                return Math.max(
                        Math.max(v, tankMinThumb.getValue()),
                        tankSetpointThumb.getValue()
                );

            } else if (t == tankSetpointThumb) {
                // For v 95 with min 40 and max 90, the setpoint stops at 90.
                return Math.min(
                        Math.max(v, tankMinThumb.getValue()),
                        tankMaxThumb.getValue()
                );

            } else {
                return 0;
            }
        }
    };

    /**
     * Shows the distance of an upper offset thumb above its setpoint as bottom text under a fixed
     * offset caption.
     */
    private class OffsetLabel extends ValueLabelPainter {

        OffsetLabel(final Context c, final ThumbPainter p) {
            super(c, p, ValueLabelPainter.LabelPosition.Top);
            setPosition(ValueLabelPainter.LabelPosition.Top);
            setShown(true);
        }

        @Override
        protected void updateText(Thumb t) {

            final int v;

            // Any thumb other than the tank upper offset is measured from the boiler setpoint.
            if (t == tankUpperOffsetThumb) {
                v = ScaleUtil.distanceBetween(tankSetpointThumb, t.getValue());
                valueBox.setBottomText(formatValue(t, v));

            } else {
                v = ScaleUtil.distanceBetween(boilerSetpointThumb, t.getValue());
                valueBox.setBottomText(formatValue(t, v));
            }

            valueBox.setTopText(Strings.getString(R.string.setup_setpoints_offset_thumb));
        }

        /**
         * Each draw first sets the thumb's label to its own formatted value, so the label follows
         * the thumb's position.
         */
        @Override
        public void drawLabel(Canvas c, Thumb t, boolean inLabelArea) {

            final int v = t.getValue();
            t.setLabel(formatValue(t, v));

            super.drawLabel(c, t, inLabelArea);
        }
    }

    /**
     * Shows how far a lower offset thumb sits below its setpoint; it uses its own circle painter
     * and moves its label to the bottom after the super constructor set it to the top.
     */
    private class DiffLabel extends ValueLabelPainter {
        DiffLabel(final Context c) {
            super(
                    c,
                    CircleThumbPainter.create(c, CircleThumbPainter.Side.TOP_OR_RIGHT),
                    ValueLabelPainter.LabelPosition.Top
            );

            setShown(true);
            setPosition(ValueLabelPainter.LabelPosition.Bottom);
        }

        @Override
        protected void updateText(Thumb t) {

            final int v;

            if (t == tankLowerOffsetThumb) {
                // The argument order is the reverse of OffsetLabel's, measuring from this thumb up
                // to the setpoint.
                v = ScaleUtil.distanceBetween(t, tankSetpointThumb.getValue());
                valueBox.setBottomText(formatValue(t, v));

            } else {
                v = ScaleUtil.distanceBetween(t, boilerSetpointThumb.getValue());
                valueBox.setBottomText(formatValue(t, v));
            }

            valueBox.setTopText(Strings.getString(R.string.setup_setpoints_diff_thumb));
        }

        /**
         * As in OffsetLabel, the thumb label is refreshed from its value before drawing.
         */
        @Override
        public void drawLabel(Canvas c, Thumb t, boolean inLabelArea) {

            final int v = t.getValue();
            t.setLabel(formatValue(t, v));

            super.drawLabel(c, t, inLabelArea);
        }
    }
}
