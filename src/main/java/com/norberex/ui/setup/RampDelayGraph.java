/*
 * Shows a ramp of six steps as a bar chart, with each bar as wide as its duration and as tall as
 * its percent within a min/max range. The outer layout inflates a PlotView, links itself into it,
 * and offers index-checked setters. These take milliseconds, store whole seconds, clamp percents
 * to the range, and notify StepListeners only on real changes. PlotView recomputes every bar
 * rectangle after each change or resize, draws labels only where they fit, and turns touches into
 * selection through the outer setSelectedIndex. The range starts at 0..0, so percents set before
 * setRange are clamped to 0.
 */
package com.norberex.ui.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norberex.serf.R;
import com.norberex.ui.DurationFormatter;
import com.norberex.ui.Strings;

import shared.lib.util.device.Analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RampDelayGraph extends RelativeLayout {

    private final PlotView plotView;
    /**
     * Copy-on-write lets a listener add listeners while being notified without disturbing the
     * loop.
     */
    private final List<StepListener> stepListeners;

    public RampDelayGraph(Context context) {
        this(context, null);
    }

    public void addStepListener(StepListener listener) {
        // Duplicates and null are ignored, so each listener is notified at most once per change.
        if (!stepListeners.contains(listener) && listener != null) {
            stepListeners.add(listener);
        }
    }

    public int getStepCount() {
        return plotView.steps.length;
    }

    public void setStepTime(int stepIndex, int stepTime) {
        if (stepIndex < 0 || stepIndex >= plotView.steps.length) {
            throw new IllegalArgumentException("step index out of range");
        }
        // Milliseconds are truncated to whole seconds. For example, 2500 is stored as 2,
        // getStepTime then returns 2000, and any value below 1000 stores 0.
        stepTime /= 1_000;
        final Step step = plotView.steps[stepIndex];
        // Listeners hear only real changes: setting 2000 twice notifies once.
        if (step.seconds != stepTime) {
            step.seconds = stepTime;
            // Later bars start where earlier ones end, and maxTime depends on the total, so every
            // bar's bounds are recomputed.
            plotView.updateBounds();
            for (final StepListener listener : stepListeners) {
                listener.onTimeChanged(stepIndex, stepTime);
            }
        }
    }

    public void setSelectedPercent(int percent) {
        // Does nothing until a step is selected by touch or by setSelectedIndex.
        if (plotView.selectedStep != null) {
            setStepPercent(plotView.selectedStep.index, percent);
        }
    }

    public void setSelectedTime(int time) {
        if (plotView.selectedStep != null) {
            setStepTime(plotView.selectedStep.index, time);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to the width divided by 2.3, whatever the parent offered: a 460 px
        // wide graph becomes exactly 200 px high.
        final int max = MeasureSpec.makeMeasureSpec(
                (int) (MeasureSpec.getSize(widthMeasureSpec) / 2.3f),
                MeasureSpec.EXACTLY
        );
        super.onMeasure(widthMeasureSpec, max);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarding makes PlotView ignore touches and draw in grayscale while disabled.
        plotView.setEnabled(enabled);
    }

    public RampDelayGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ramp_delay_graph, this);
        plotView = (PlotView) findViewById(R.id.plotArea);
        stepListeners = new CopyOnWriteArrayList<>();
        // PlotView needs this back-reference to route touch selection through setSelectedIndex, so
        // that listeners are notified.
        plotView.graph = this;
    }

    public int getStepTime(int stepIndex) {
        if (stepIndex < 0 || stepIndex >= plotView.steps.length) {
            throw new IllegalArgumentException("step index out of range");
        }
        return plotView.steps[stepIndex].seconds * 1_000;
    }

    public void setRange(int minPercent, int maxPercent) {
        plotView.setRange(minPercent, maxPercent);
        // Existing percents are re-clamped into the new range through setStepPercent, which
        // notifies listeners for each step that moved.
        for (int i = 0; i < plotView.steps.length; i++) {
            setStepPercent(i, plotView.steps[i].percent);
        }
        // Needed even when no percent changed, because bar heights are relative to the range.
        plotView.updateBounds();
    }

    public void setStepPercent(int stepIndex, int percent) {
        if (stepIndex < 0 || stepIndex >= plotView.steps.length) {
            throw new IllegalArgumentException("step index out of range");
        }
        // With range 20..80, a percent of 95 is stored as 80 and 5 as 20.
        if (percent > plotView.rangeMax) {
            percent = plotView.rangeMax;
        } else if (percent < plotView.rangeMin) {
            percent = plotView.rangeMin;
        }
        final Step step = plotView.steps[stepIndex];
        if (step.percent != percent) {
            step.percent = percent;
            plotView.updateBounds();
            for (final StepListener listener : stepListeners) {
                listener.onPercentChanged(stepIndex, percent);
            }
        }
    }

    public int getStepPercent(int stepIndex) {
        if (stepIndex < 0 || stepIndex >= plotView.steps.length) {
            throw new IllegalArgumentException("step index out of range");
        }
        return plotView.steps[stepIndex].percent;
    }

    public int getSelectedIndex() {
        // -1 means no step is selected, which is the initial state.
        return plotView.selectedStep == null ? -1 : plotView.selectedStep.index;
    }

    public int getTotalTime() {
        return plotView.getTotalSeconds() * 1_000;
    }

    public void setSelectedIndex(int index) {
        // Only the upper bound is checked here.
        if (index >= plotView.steps.length) {
            throw new IllegalArgumentException("selectedIndex out of range");
        }
        // Re-selecting the current step neither redraws nor notifies.
        if (plotView.selectedStep == null || index != plotView.selectedStep.index) {
            plotView.selectedStep = plotView.steps[index];
            plotView.invalidate();
            for (final StepListener listener : stepListeners) {
                listener.onSelectedChanged(index);
            }
        }
    }

    /**
     * One bar of the ramp. Its index is fixed at creation and matches its slot in the steps array;
     * updateBounds rewrites its bounds.
     */
    private static class Step {
        public final RectF bounds;

        private final int index;
        public int percent;
        public int seconds;

        Step(int index) {
            this.index = index;
            bounds = new RectF();
        }
    }

    /**
     * Owns the step data and does all layout math and drawing; its graph field must be set before
     * touches arrive.
     */
    public static class PlotView extends View {

        private int rangeMin;
        private int rangeMax;
        private final Step[] steps;
        private final Paint paint;
        private final ColorMatrixColorFilter grayFilter;
        private final String percentUnit;
        private final Rect labelBounds;
        private final Rect timeBounds;
        private final DurationFormatter labelFormatter;

        /**
         * maxTime is the time at the right edge: it starts at 200 and updateBounds recomputes it
         * as 110% of the total. minTime stays 0.
         */
        private int maxTime;
        private int minTime;
        private int selectedColor;
        private int evenColor;
        private int oddColor;
        private int topEdgeColor;
        private int unusedColor;
        private int textColor;
        private int outOfRangeBackColor;
        private int outOfRangeLineColor;
        private float barGap;
        private Step selectedStep;
        private RampDelayGraph graph;
        /**
         * A negative value skips the marker drawing.
         */
        private int markerIndex;
        /**
         * Set at the end of the constructor; until then onDraw paints only the white background.
         */
        private boolean ready;

        public PlotView(Context context) {
            this(context, null);
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            if (!ready) {
                return;
            }
            // draw step bars
            for (final Step step : steps) {
                // The selected bar is one solid color with no top edge. Other bars alternate even
                // and odd colors and get a band barGap high along their top.
                if (step == selectedStep) {
                    paint.setColor(selectedColor);
                    canvas.drawRect(step.bounds, paint);
                } else {
                    paint.setColor(step.index % 2 == 0 ? evenColor : oddColor);
                    canvas.drawRect(step.bounds, paint);
                    paint.setColor(topEdgeColor);
                    canvas.drawRect(
                            step.bounds.left, step.bounds.top,
                            step.bounds.right, step.bounds.top + barGap,
                            paint
                    );
                }
                paint.setColor(step == selectedStep ? Color.WHITE : textColor);
                paint.setTypeface(step == selectedStep ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                final String timeText = labelFormatter.formatValue(step.seconds);
                final String percentText = step.percent + percentUnit;
                // labelBounds receives the time text's size and timeBounds the percent text's
                // size.
                paint.getTextBounds(timeText, 0, timeText.length(), labelBounds);
                paint.getTextBounds(percentText, 0, percentText.length(), timeBounds);
                final int samePadding = 8;
                final int topPadding = 8;
                final int totalWidth = Math.max(labelBounds.width(), timeBounds.width());
                final int totalHeight = labelBounds.height() + timeBounds.height() + (int)
                        barGap + topPadding * 2;
                final int totalTop = (int) (step.bounds.top + barGap + topPadding);
                // Both lines are drawn only if the stacked block fits inside the bar, so narrow or
                // short bars show no time or percent.
                if (totalWidth <= step.bounds.width() && totalHeight <= step.bounds.height()) {
                    final int timeY = totalTop + labelBounds.height();
                    canvas.drawText(timeText, step.bounds.centerX(), timeY, paint);
                    canvas.drawText(
                            percentText,
                            step.bounds.centerX(),
                            timeY + timeBounds.height() + samePadding,
                            paint
                    );
                }
                // One-based step number, drawn near the bar bottom.
                final String indexText = "" + (step.index + 1);
                paint.getTextBounds(indexText, 0, indexText.length(), labelBounds);
                final int bottom = 15;
                int minWidth = labelBounds.width();
                // The number needs room for the time and percent block, plus twice its own height,
                // plus 15 px, so it only shows on bars tall enough for all of it.
                int minHeight = labelBounds.height() * 2 + totalHeight + bottom;
                final int minTop = (int) (step.bounds.bottom - labelBounds.height() - bottom);
                if (minWidth <= step.bounds.width() && minHeight <= step.bounds.height()) {
                    paint.setTypeface(Typeface.DEFAULT);
                    canvas.drawText(indexText, step.bounds.centerX(), minTop, paint);
                }
            }
            // draw unused gray box, if any
            final float extentX = steps[steps.length - 1].bounds.right;
            final float extentY = steps[steps.length - 1].bounds.top;
            paint.setColor(unusedColor);
            canvas.drawRect(extentX, extentY, getWidth(), getHeight(), paint);
            // draw marker, if set
            if (markerIndex >= 0) {
                final float x = timeToX(markerIndex);
                // oor is true when the marker's x falls at or left of the bars' end. The span from
                // the marker to the bar end is then shaded, and a line is drawn at the bar end.
                final boolean oor = extentX >= x;
                if (oor) {
                    paint.setColor(outOfRangeBackColor);
                    canvas.drawRect(x, 0, extentX, getHeight(), paint);
                    paint.setColor(outOfRangeLineColor);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(extentX, 0f, extentX, getHeight(), paint);
                }
                paint.setColor(outOfRangeLineColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(x, 0f, x, getHeight(), paint);
                // Restores FILL, because the bars are filled on the next pass.
                paint.setStyle(Paint.Style.FILL);
            }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Bounds depend on the view size, and updateBounds does nothing while the height is 0,
            // so the first real layout of the bars happens here.
            updateBounds();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Exact equality: any event whose source value is not exactly the touchscreen's is
            // ignored.
            if (!isEnabled() || event.getSource() != InputDevice.SOURCE_TOUCHSCREEN) {
                // ignore input when disabled or not from a touchscreen
                return false;
            }
            final float x = event.getX();
            final float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    for (final Step step : steps) {
                        // Down and move both select the bar under the finger, so dragging across
                        // the graph moves the selection. Touches outside every bar change nothing.
                        if (step.bounds.contains(x, y)) {
                            graph.setSelectedIndex(step.index);
                            invalidate();
                            break;
                        }
                    }
                    break;
                }
            }
            // Returning true keeps this gesture's move events coming.
            return true;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (enabled) {
                paint.setColorFilter(null);
            } else {
                // Zero saturation turns every paint color gray while the view is disabled.
                paint.setColorFilter(grayFilter);
            }
        }


        public PlotView(Context context, AttributeSet attrs) {
            super(context, attrs);

            final Resources resources = getResources();
            minTime = 0;
            maxTime = 200;
            steps = new Step[6];
            for (int i = 0; i < steps.length; i++) {
                steps[i] = new Step(i);
                // rangeMin is still its default 0 here, so all steps start at 0 seconds and 0
                // percent.
                steps[i].seconds = minTime;
                steps[i].percent = rangeMin;
            }
            markerIndex = -1;
            percentUnit = Strings.getString(R.string.unit_percent);
            paint = new Paint();
            labelBounds = new Rect();
            timeBounds = new Rect();
            labelFormatter = new DurationFormatter();

            paint.setStyle(Paint.Style.FILL);
            final ColorMatrix mat = new ColorMatrix();
            mat.setSaturation(0f);
            grayFilter = new ColorMatrixColorFilter(mat);
            // In the layout editor, device metrics and colors are skipped, leaving the colors and
            // barGap at 0.
            if (!isInEditMode()) {
                paint.setStrokeWidth(Analytics.dpToPx(1.5f));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(Analytics.spToPx(18));
                barGap = Analytics.dpToPx(7);
                selectedColor = resources.getColor(R.color.ramp_delay_graph_selected);
                evenColor = resources.getColor(R.color.ramp_delay_graph_unselected1);
                oddColor = resources.getColor(R.color.ramp_delay_graph_unselected2);
                topEdgeColor = resources.getColor(R.color.ramp_delay_graph_top_edge);
                unusedColor = resources.getColor(R.color.ramp_delay_graph_unused);
                textColor = resources.getColor(R.color.ramp_delay_graph_text);
                outOfRangeBackColor = resources.getColor(R.color.ramp_delay_graph_oor_back);
                outOfRangeLineColor = resources.getColor(R.color.ramp_delay_graph_oor_line);
            }
            ready = true;
        }

        private void updateBounds() {
            final float height = getHeight();
            float left = 0f;
            if (height == 0f) {
                return;
            }
            // Example: step times 10, 20, 30 and three zeros total 60, so maxTime is 66, and a 660
            // px wide view gives the 10 s bar 100 px.
            maxTime = (int) (getTotalSeconds() * 1.1f);
            for (final Step step : steps) {
                final int rampPercent = step.percent;
                final float rampBottom = getHeight();
                final float rampHeight = rampBottom;
                // Fraction of the range: with range 20..80, a 50 percent step gives 0.5, and its
                // top sits at half the view height.
                final float percent = ((float) (rampPercent - rangeMin) / (rangeMax - rangeMin));
                final float rampTop = rampBottom - percent * rampHeight;
                // Bars are laid side by side: each starts where the previous one ended and is as
                // wide as its own duration maps to.
                final float rampRight = left + timeToX(step.seconds);
                step.bounds.set(left, rampTop, rampRight, height);
                left = rampRight;
            }
            requestLayout();
            invalidate();
        }

        public void setRange(int minPercent, int maxPercent) {
            // Equal bounds are accepted here.
            if (minPercent > maxPercent) {
                throw new IllegalArgumentException();
            }
            rangeMin = minPercent;
            rangeMax = maxPercent;
        }

        public int getTotalSeconds() {
            int total = 0;
            for (final Step step : steps) {
                total += step.seconds;
            }
            return total;
        }

        private float timeToX(int seconds) {
            // Linear map from minTime..maxTime onto 0..width, used both for bar widths and for the
            // marker position.
            return ((float) (seconds - minTime) / (maxTime - minTime)) * getWidth();
        }
    }

    /**
     * Called from the outer setters; time values are whole seconds, not milliseconds.
     */
    public interface StepListener {
        void onTimeChanged(int index, int seconds);
        void onPercentChanged(int index, int percent);
        void onSelectedChanged(int selectedIndex);
    }
}
