/*
 * A custom layout that pairs a plot view with two two-thumb sliders so the user can edit an
 * outdoor reset curve: the x slider sets the two outdoor-temperature endpoints and the y slider
 * sets the two output endpoints. The constructor inflates the layout, creates the four thumbs and
 * gives both sliders one shared SliderListener and one validator. The public setters forward
 * ranges, limits, target and shift to the nested PlotView, and most of them then redraw. PlotView
 * reads the thumb values back from the graph on every draw, feeds them into its curve object, and
 * paints the shading, the curve, the handles and three labels. Nothing is drawn until setGraph has
 * linked the plot to its graph, and polarity decides whether the low x endpoint pairs with the low
 * or the high y value.
 */
package com.norberex.ui.setup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import shared.lib.util.device.Analytics;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.ValueFormatter;
import com.norberex.ui.setup.x.ClampedCurve;
import com.norberex.ui.setup.x.TemperatureCurve;
import com.norberex.ui.views.CircleThumbPainter;
import com.norberex.ui.views.MultiSlider;
import com.norberex.ui.views.MultiSlider2;
import com.norberex.ui.views.Thumb;

/**
 * A control for displaying and editing an outdoor reset curve.
 *
 * The sliders manipulate the plot data of the control by moving the thumbs around.  The plot also displays the
 * current value of the curve.  The {@link #setXRange(int, int)} and {@link #setYRange(int, int)} methods set the
 * ranges of the plot.
 */
public class OutdoorResetGraph extends RelativeLayout {

    private final PlotView plotView;
    private final MultiSlider ySlider;
    private final MultiSlider xSlider;
    private final TextView xAxisLabel;
    private final TextView yAxisLabel;
    private final ImageView decrementButton;
    private final Thumb xMinThumb;
    private final Thumb xMaxThumb;
    private final Thumb yMinThumb;
    private final Thumb yMaxThumb;
    /**
     * Read directly by PlotView when it builds the y parts of its labels; while null, values are
     * shown as plain integers.
     */
    private ValueFormatter yFormatter;
    /**
     * The x counterpart of yFormatter, also read by PlotView; null gives plain integer text.
     */
    private ValueFormatter xFormatter;

    /**
     * Passes null attributes to the two-argument constructor, which does all of the setup.
     */
    public OutdoorResetGraph(Context context) {
        this(context, null);
    }

    // Keeps each min thumb below its max thumb while the user drags
    private final MultiSlider2.ThumbValidator thumbListener = new MultiSlider2.ThumbValidator() {
        // Clamps only values that come from the user, so values set with fromUser false pass
        // through unchanged. Example: with yMin at 40, dragging yMax down to 35 gives max(35, 41)
        // = 41, which keeps a gap of at least one unit. A thumb that is none of the four gets 0.
        @Override public int validate(Thumb thumb, int newValue, boolean fromUser) {
            if (fromUser) {
                if (thumb == yMaxThumb) {
                    newValue = Math.max(newValue, yMinThumb.getValue() + 1);
                } else if (thumb == yMinThumb) {
                    newValue = Math.min(newValue, yMaxThumb.getValue() - 1);
                } else if (thumb == xMaxThumb) {
                    newValue = Math.max(newValue, xMinThumb.getValue() + 1);
                } else if (thumb == xMinThumb) {
                    newValue = Math.min(newValue, xMaxThumb.getValue() - 1);
                } else {
                    newValue = 0;
                }
            }

            return newValue;
        }
    };

    /**
     * One instance listens to both sliders. It remembers the last pressed thumb and the slider
     * that owns it, so that at most one thumb across the two axes is selected at a time.
     */
    private class SliderListener implements MultiSlider2.ThumbListener {
        private final View view;

        private MultiSlider slider;
        private Thumb thumb;
        /**
         * Set while the previous slider's selection is being cleared, so any callback that call
         * raises is ignored instead of being handled as a new press.
         */
        private boolean suppressed;

        SliderListener(View view) {
            this.view = view;
        }

        @Override public void onThumbStartDrag(MultiSlider2 source, Thumb pressedThumb) {
            if (suppressed) {
                return;
            }

            // Update xy plot
            if (thumb != pressedThumb) {
                // A new thumb changes which plot point is highlighted, so the plot is redrawn only
                // when the pressed thumb changes.
                view.invalidate();
                thumb = pressedThumb;
            }
            // A null pressedThumb means nothing is selected, so the shared decrement button shows
            // its inactive image.
            decrementButton.setImageResource(
                    pressedThumb != null ? R.drawable.slider_decrement_active : R.drawable.slider_decrement_inactive);

            // Only one slider at a time
            if (slider != source) {
                // When the press moves to the other slider, its old active thumb is deselected.
                // ClearSelectionListener relies on this single selection when it picks a thumb.
                if (slider != null) {
                    suppressed = true;
                    slider.setActiveThumb(null);
                    suppressed = false;
                }
                slider = (MultiSlider)source;
                slider.invalidate();
            }
        }

        /**
         * Redraws the plot once the drag ends so the labels and the curve show the final thumb
         * values.
         */
        @Override public void onThumbStopDrag(MultiSlider2 source, Thumb thumb) {
            plotView.invalidate();
        }
    }

    private class ClearSelectionListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Checks the x slider first and falls back to the y slider, so only one thumb is
            // decremented per click.
            Thumb active = xSlider.getActiveThumb();
            if (active != null) {
                xSlider.decrementThumb(active);
            } else {
                active = ySlider.getActiveThumb();
                if (active != null) {
                    ySlider.decrementThumb(active);
                }
            }
        }
    }

    public OutdoorResetGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout into this view; the ids looked up below must exist in that layout,
        // and plotArea must be a PlotView.
        View.inflate(context, R.layout.outdoor_reset_graph, this);
        plotView = (PlotView)findViewById(R.id.plotArea);
        xSlider = (MultiSlider)findViewById(R.id.xAxis);
        ySlider = (MultiSlider)findViewById(R.id.yAxis);
        xAxisLabel = (TextView)findViewById(R.id.xAxisLabel);
        yAxisLabel = (TextView)findViewById(R.id.yAxisLabel);
        decrementButton = (ImageView)findViewById(R.id.decrementButton);

        // The same listener goes on both sliders so its slider and thumb tracking spans both axes;
        // it invalidates the plot view it was given.
        SliderListener listener = new SliderListener(plotView);
        // Without this link PlotView.onDraw returns early, because it takes every endpoint from
        // the graph's thumbs.
        plotView.setGraph(this);
        ySlider.addListener(listener);
        xSlider.addListener(listener);
        ySlider.setValidator(thumbListener);
        xSlider.setValidator(thumbListener);

        // The sliders' own decrement is turned off; the single decrementButton acts on whichever
        // thumb is active instead.
        ySlider.setDecrementEnabled(false);
        xSlider.setDecrementEnabled(false);

        ySlider.setFormatEnabled(true);
        xSlider.setFormatEnabled(true);
        decrementButton.setOnClickListener(new ClearSelectionListener());

        // Thumb setup
        CircleThumbPainter p = CircleThumbPainter.createDefault(getContext());
        // All four thumbs share one painter. Each slider gets its thumbs in min, max order.
        xMinThumb = new Thumb();
        xMinThumb.setPainter(p);
        xMinThumb.setLabel(Strings.getString(R.string.setup_or_min_thumb));
        xMaxThumb = new Thumb();
        xMaxThumb.setPainter(p);
        xMaxThumb.setLabel(Strings.getString(R.string.setup_or_max_thumb));

        xSlider.setThumbs(xMinThumb, xMaxThumb);

        yMinThumb = new Thumb();
        yMinThumb.setPainter(p);
        yMinThumb.setLabel(Strings.getString(R.string.setup_or_min_thumb));
        yMaxThumb = new Thumb();
        yMaxThumb.setPainter(p);
        yMaxThumb.setLabel(Strings.getString(R.string.setup_or_max_thumb));

        ySlider.setThumbs(yMinThumb, yMaxThumb);
    }

    /**
     * Set the min and max y values for the slider
     *
     * @param min min slider value
     * @param max max slider value
     */
    public void setYRange(int min, int max) {
        // Only min greater than max is rejected, so equal bounds are accepted. The plot gets the
        // range first, which drops its cached transform, and then the slider gets it.
        if (min > max) {
            throw new IllegalArgumentException("min must be less than max");
        }
        plotView.setYRange(min, max);
        ySlider.setRange(min, max, null);
        invalidate();
        plotView.invalidate();
    }

    /**
     * Set the minimum distance between slider thumbs in the x and y axes
     *
     * @param x between thumbs in the x axis
     * @param y between thumbs in the y axis
     */
    public void setSliderMinimums(int x, int y) {
        // Both values are passed on unchanged as the slider step sizes.
        xSlider.setStep(x);
        ySlider.setStep(y);
    }

    /**
     * Set the current outdoor temperature (x-axis value).
     *
     * @param x x-axis value
     */
    public void setCurrentOutdoorTemp(int x) {
        // Only the x value is stored; the matching curve value and the label are worked out in the
        // next onDraw.
        plotView.setCurrentX(x);
        invalidate();
        plotView.invalidate();
    }

    public int getCurrentOutdoorTemp() {
        // Returns the stored outdoor temperature, not the curve value at that temperature.
        return plotView.currentX;
    }

    /**
     * Set the min and max x values for the slider
     *
     * @param min min slider value
     * @param max max slider value
     */
    public void setXRange(int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("min must be less than max");
        }
        plotView.setXRange(min, max);
        xSlider.setRange(min, max, null);
        invalidate();
        plotView.invalidate();
    }

    public void setUpperLimit(int limit) {
        // Above this limit the plot shows the off label and paints over the curve to its right.
        plotView.setUpperLimit(limit);
        invalidate();
    }

    public void setTarget(int temp) {
        // The target is stored in the plot and passed on to the curve.
        plotView.setTarget(temp);
        invalidate();
    }

    public void setYMinValue(int value) {
        // PlotView reads the thumb values on each draw, so updating the thumb and redrawing is
        // enough to move the plot point. The other three endpoint setters follow the same pattern.
        yMinThumb.setValueAndNotify(value, false);
        invalidate();
        plotView.invalidate();
    }

    public void setYMaxValue(int value) {
        yMaxThumb.setValueAndNotify(value, false);
        invalidate();
        plotView.invalidate();
    }

    public void setXMaxValue(int value) {
        xMaxThumb.setValueAndNotify(value, false);
        invalidate();
        plotView.invalidate();
    }

    public void setXMinValue(int value) {
        xMinThumb.setValueAndNotify(value, false);
        invalidate();
        plotView.invalidate();
    }

    /**
     * Cascades to both sliders and the plot, so any setter that calls invalidate() refreshes every
     * child view.
     */
    @Override
    public void invalidate() {
        ySlider.invalidate();
        xSlider.invalidate();
        plotView.invalidate();
        super.invalidate();
    }

    public int getUpperLimit() {
        return plotView.getUpperLimit();
    }

    public int getTarget() {
        return plotView.getTarget();
    }

    public Integer getYMinValue() {
        return yMinThumb.getValue();
    }

    public Integer getYMaxValue() {
        return yMaxThumb.getValue();
    }

    public Integer getXMaxValue() {
        return xMaxThumb.getValue();
    }

    public Integer getXMinValue() {
        return xMinThumb.getValue();
    }

    public MultiSlider getYSlider() {
        return ySlider;
    }

    public int getCurveShift() {
        return plotView.getCurveShift();
    }

    public MultiSlider getXSlider() {
        return xSlider;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Height is forced to the width divided by 1.8, whatever the parent asks for; for example,
        // 900 px wide gives 500 px high.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(width / 1.8f), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state on to every child; PlotView turns this into gray color filters on its
        // paints.
        super.setEnabled(enabled);
        xSlider.setEnabled(enabled);
        ySlider.setEnabled(enabled);
        plotView.setEnabled(enabled);
    }

    public void setYAxisLabel(String str) {
        yAxisLabel.setText(str);
    }

    public void setXAxisLabel(String str) {
        xAxisLabel.setText(str);
    }

    public void setYValueFormatter(ValueFormatter formatter) {
        // Kept here for PlotView's labels and also handed to the slider for its own value text.
        yFormatter = formatter;
        ySlider.setFormatter(formatter);
        invalidate();
    }

    public void setXValueFormatter(ValueFormatter formatter) {
        xFormatter = formatter;
        xSlider.setFormatter(formatter);
        invalidate();
    }

    public void setLowerLimit(int limit) {
        plotView.setLowerLimit(limit);
        invalidate();
    }

    /**
     * POSITIVE pairs the low x endpoint with the low y value; NEGATIVE pairs it with the high y
     * value.
     */
    public static enum Polarity {
        POSITIVE, NEGATIVE
    }

    public void setPolarity(Polarity polarity) {
        // Sets the plot's field directly. The plot's boolean starts false, so it uses the NEGATIVE
        // pairing until this is called with POSITIVE.
        plotView.positive = polarity == Polarity.POSITIVE;
        invalidate();
    }

    public void setThumbsEditable(boolean editable) {
        // Swaps the plot's curve object for a new one. Passing true hides the xMax and yMin
        // thumbs, and passing false shows them again.
        plotView.setCurveType(editable);
        xMaxThumb.setVisible(!editable);
        yMinThumb.setVisible(!editable);
    }

    public void setCurveShift(int shift) {
        plotView.setCurveShift(shift);
        invalidate();
    }

    public void setSliderListener(MultiSlider2.ThumbListener listener) {
        // Adds to the listeners rather than replacing them; the internal SliderListener stays
        // registered.
        xSlider.addListener(listener);
        ySlider.addListener(listener);
    }

    /**
     * Draws the curve in data units mapped onto the view's pixels. The x and y ranges must be set
     * for the pixel mapping to work, and the graph link for anything to be drawn.
     */
    public static class PlotView extends View {
        private final Paint plotPaint;
        private final Paint bgPaint;
        private final Paint textPaint;
        private final Paint strokePaint;
        private final Paint handlePaint;
        private final Paint shadePaint;
        private final Rect minLabelBounds;
        private final Rect maxLabelBounds;
        private final Rect currentLabelBounds;
        private final PlotPoint minPoint;
        private final PlotPoint maxPoint;
        private final ColorMatrixColorFilter grayFilter;
        private final RectF labelBounds = new RectF();
        private final int strokeWidth;
        private final int cornerRadius;
        private final int handleRadius;
        private final int selectedLabelBack;
        private final int unselectedLabelBack;
        private final int targetLabelBack;
        private final int selectedLabelText;
        private final int unselectedLabelText;
        private final int targetLabelText;
        private final int pad;
        private final int smallPad;
        /**
         * A cached data-to-pixel transform used by transformPath. It is set to null whenever a
         * range changes, so that it is rebuilt.
         */
        private Matrix matrix;
        private int xMax;
        private int xMin;
        private int yMax;
        private int yMin;
        private int target;
        /**
         * Its endpoints are rewritten on every draw from the thumbs; range, limits, target and
         * shift are pushed in by the setters.
         */
        private TemperatureCurve curve;
        private int upperLimit;
        private int lowerLimit;
        private int currentX;
        /**
         * Worked out in onDraw from the curve, or set to yMin when currentX is outside the limits.
         */
        private int currentY;
        private float currentPixelX;
        private float currentPixelY;
        private String currentLabel;
        private OutdoorResetGraph graph;
        private boolean positive;
        private int curveShift;

        /**
         * Per-draw pixel position, value and highlight state of one curve endpoint, filled in from
         * the thumbs at the start of onDraw.
         */
        private class PlotPoint {
            public float xPixel;
            public float yPixel;
            public boolean highlighted;
            int xValue;
            int yValue;
        }

        public PlotView(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Must run first, because the limit setters below call methods on curve. At this point
            // xMin, xMax and yMin are still zero.
            setCurveType(false);
            // Extreme limits leave the current value inside the limits for any x other than the
            // two int extremes.
            setUpperLimit(Integer.MAX_VALUE);
            setLowerLimit(Integer.MIN_VALUE);

            plotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            minLabelBounds = new Rect();
            maxLabelBounds = new Rect();
            currentLabelBounds = new Rect();
            // Sizes are converted from dp to pixels once here. The inner dot in drawHandle uses a
            // raw 6 px offset instead.
            pad = (int)Analytics.dpToPx(10f);
            smallPad = (int)Analytics.dpToPx(5f);
            strokeWidth = (int)Analytics.dpToPx(1f);
            cornerRadius = (int)Analytics.dpToPx(7f);
            handleRadius = (int)Analytics.dpToPx(8f);

            minPoint = new PlotPoint();
            maxPoint = new PlotPoint();

            // Saturation 0 turns any color gray; setEnabled(false) applies this filter to the
            // paints.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.0f);
            grayFilter = new ColorMatrixColorFilter(matrix);

            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(Color.WHITE);
            plotPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(Analytics.spToPx(16f));
            handlePaint.setStyle(Paint.Style.FILL);
            handlePaint.setColor(Color.WHITE);
            handlePaint.setStrokeWidth(3f);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(3f);

            // In the layout editor, plain black stands in for the resource colors.
            if (isInEditMode()) {
                plotPaint.setColor(Color.BLACK);
                strokePaint.setColor(Color.BLACK);
                shadePaint.setColor(Color.BLACK);
                selectedLabelText = Color.BLACK;
                unselectedLabelText = Color.BLACK;
                targetLabelText = Color.BLACK;
                selectedLabelBack = Color.BLACK;
                unselectedLabelBack = Color.BLACK;
                targetLabelBack = Color.BLACK;
            } else {
                Resources res = getResources();
                plotPaint.setColor(res.getColor(R.color.setpoint_graph_plot));
                strokePaint.setColor(res.getColor(R.color.setpoint_graph_axis));
                shadePaint.setColor(res.getColor(R.color.outdoor_graph_shaded));
                selectedLabelText = res.getColor(R.color.setpoint_graph_selected_label_text);
                unselectedLabelText = res.getColor(R.color.setpoint_graph_unselected_label_text);
                targetLabelText = res.getColor(R.color.setpoint_graph_target_label_text);
                selectedLabelBack = res.getColor(R.color.setpoint_graph_selected_label_back);
                unselectedLabelBack = res.getColor(R.color.setpoint_graph_unselected_label_back);
                targetLabelBack = res.getColor(R.color.setpoint_graph_target_label_back);
            }
        }

        /**
         * A linear map from the x range onto the width. Example: with xMin -20, xMax 60 and width
         * 800, x 20 gives 40 / 80 * 800 = 400.
         */
        private float xToPixel(int x) {
            return ((float) x - xMin) / (xMax - xMin) * getWidth();
        }

        private float yToPixel(int y) {
            // The result is flipped because canvas y grows downward. Example: with yMin 80, yMax
            // 180 and height 500, y 130 gives 0.5, so the pixel is 500 - 250 = 250, and y 180
            // gives 0, the top edge.
            float value = (float)(y - yMin) / (yMax - yMin);

            return getHeight() - value * getHeight();
        }

        public void setYRange(int min, int max) {
            yMin = min;
            // The curve's base y follows yMin, and the transform is dropped so transformPath
            // rebuilds it for the new range.
            curve.setBaseY(min);
            matrix = null;
            yMax = max;
            matrix = null;
        }

        public void setUpperLimit(int limit) {
            upperLimit = limit;
            curve.setUpperLimit(upperLimit);
        }

        public void setCurrentX(int x) {
            currentX = x;
        }

        public void setTarget(int temp) {
            target = temp;
            curve.setTarget(target);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Returns without drawing until setGraph is called, since every endpoint comes from
            // the graph's thumbs.
            if (graph == null) {
                return;
            }

            int xMinVal = graph.getXMinValue();
            int xMaxVal = graph.getXMaxValue();
            int yMinVal = graph.getYMinValue();
            int yMaxVal = graph.getYMaxValue();

            float x1 = xToPixel(graph.getXMinValue());
            float x2 = xToPixel(graph.getXMaxValue());
            float y1 = yToPixel(graph.getYMinValue());
            float y2 = yToPixel(graph.getYMaxValue());

            minPoint.xPixel = x1;
            maxPoint.xPixel = x2;

            minPoint.xValue = xMinVal;
            maxPoint.xValue = xMaxVal;

            // With positive polarity, the low x point takes the low y value. A point is
            // highlighted while either of its two matching thumbs is pressed.
            if (positive) {
                minPoint.yPixel = y1;
                maxPoint.yPixel = y2;

                minPoint.yValue = yMinVal;
                maxPoint.yValue = yMaxVal;

                minPoint.highlighted = graph.xMinThumb.isPressed() || graph.yMinThumb.isPressed();
                maxPoint.highlighted = graph.xMaxThumb.isPressed() || graph.yMaxThumb.isPressed();
            } else {
                // With negative polarity the y values swap, so the low x point sits at the high y
                // value and is highlighted by the yMax thumb.
                minPoint.yPixel = y2;
                maxPoint.yPixel = y1;

                minPoint.yValue = yMaxVal;
                maxPoint.yValue = yMinVal;

                minPoint.highlighted = graph.xMinThumb.isPressed() || graph.yMaxThumb.isPressed();
                maxPoint.highlighted = graph.xMaxThumb.isPressed() || graph.yMinThumb.isPressed();
            }

            // The curve's endpoints are refreshed from the thumbs on every draw, so the shape
            // always follows the sliders.
            curve.setFirstX(xMinVal);
            curve.setSecondX(xMaxVal);

            if (positive) {
                curve.setFirstY(yMinVal);
                curve.setSecondY(yMaxVal);
            } else {
                curve.setFirstY(yMaxVal);
                curve.setSecondY(yMinVal);
            }

            currentPixelX = xToPixel(currentX);

            // Both bounds are strict, so an x equal to a limit counts as outside. Example: with
            // upperLimit 70, x 70 shows the off label with the marker at yMin, the bottom edge.
            if (currentX < upperLimit && currentX > lowerLimit) {
                // The cast truncates the curve value toward zero.
                currentY = (int)curve.valueAt(currentX);
                currentPixelY = yToPixel(currentY);

                currentLabel = graph.yFormatter == null ? "" + currentY : graph.yFormatter.formatWithUnit(currentY);
            } else {
                currentY = yMin;
                currentPixelY = yToPixel(currentY);

                currentLabel = Strings.getString(R.string.setup_or_graph_off);
            }

            // Draw bg
            canvas.drawPaint(bgPaint);

            // Draw shadow
            canvas.drawPath(transformPath(curve.getLeadPath()), shadePaint);
            canvas.drawPath(transformPath(curve.getTailPath()), shadePaint);

            // Draw curve
            Path path = curve.getSegmentPath();
            // When disabled, the alpha is masked with 0x80, so an opaque color drops to 0x80. The
            // color is restored after the draw so the paint keeps its normal value.
            int color = plotPaint.getColor();
            if (!isEnabled()) {
                plotPaint.setColor(color & (0x80 << 24 | 0xffffff));
            }
            canvas.drawPath(transformPath(path), plotPaint);
            plotPaint.setColor(color);

            // Draw the out of range area
            Rect clip = canvas.getClipBounds();
            // Paints the background over everything right of the upper limit's pixel, which hides
            // that part of the curve. A limit far past xMax maps beyond the width, so nothing is
            // covered.
            canvas.drawRect(xToPixel(upperLimit), 0f, clip.width(), clip.height(), bgPaint);

            // Draw handles
            drawHandle(canvas, minPoint.xPixel, minPoint.yPixel, minPoint.highlighted);
            drawHandle(canvas, maxPoint.xPixel, maxPoint.yPixel, maxPoint.highlighted);

            // The styles are swapped so the current-value marker is a filled disc in the axis
            // color with a white ring. They are set back afterwards because drawHandle and the
            // next draw expect the usual styles.
            handlePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(currentPixelX, currentPixelY, handleRadius, strokePaint);
            canvas.drawCircle(currentPixelX, currentPixelY, handleRadius, handlePaint);
            handlePaint.setStyle(Paint.Style.FILL);
            strokePaint.setStyle(Paint.Style.STROKE);

            int clipWidth = canvas.getClipBounds().width();
            int clipHeight = canvas.getClipBounds().height();

            // The format string takes two arguments, the x text and then the y text.
            String rangeFormat = Strings.getString(R.string.setup_or_plot_range_fmt);
            String minLabel = String.format(rangeFormat,
                    graph.xFormatter == null ? "" + minPoint.xValue : graph.xFormatter.formatWithUnit(minPoint.xValue),
                    graph.yFormatter == null ? "" + minPoint.yValue : graph.yFormatter.formatWithUnit(minPoint.yValue));
            String maxLabel = String.format(rangeFormat,
                    graph.xFormatter == null ? "" + maxPoint.xValue : graph.xFormatter.formatWithUnit(maxPoint.xValue),
                    graph.yFormatter == null ? "" + maxPoint.yValue : graph.yFormatter.formatWithUnit(maxPoint.yValue));
            String currentTempLabel = String.format(rangeFormat,
                    graph.xFormatter == null ? "" + currentX : graph.xFormatter.formatWithUnit(currentX), currentLabel);

            textPaint.getTextBounds(minLabel, 0, minLabel.length(), minLabelBounds);
            textPaint.getTextBounds(maxLabel, 0, maxLabel.length(), maxLabelBounds);
            textPaint.getTextBounds(currentTempLabel, 0, currentTempLabel.length(), currentLabelBounds);

            // Zeroing bottom leaves the rect spanning from the text's top (negative, above the
            // baseline) down to 0. The next steps add 2 * smallPad above and to the right as
            // padding.
            minLabelBounds.bottom = 0;
            maxLabelBounds.bottom = 0;
            currentLabelBounds.bottom = 0;

            minLabelBounds.top -= smallPad * 2;
            minLabelBounds.right += smallPad * 2;

            maxLabelBounds.top -= smallPad * 2;
            maxLabelBounds.right += smallPad * 2;

            currentLabelBounds.top -= smallPad * 2;
            currentLabelBounds.right += smallPad * 2;

            // Each label's top-left corner is placed pad pixels to the right of its point, with
            // its bottom edge pad pixels above the point.
            minLabelBounds.offsetTo((int)minPoint.xPixel + pad, (int)minPoint.yPixel - minLabelBounds.height() - pad);
            maxLabelBounds.offsetTo((int)maxPoint.xPixel + pad, (int)maxPoint.yPixel - maxLabelBounds.height() - pad);
            currentLabelBounds.offsetTo((int)currentPixelX + pad, (int)currentPixelY - currentLabelBounds.height() - pad);

            // Shifts the label left by its overflow and keeps its width. Example: with right at
            // 1050 and clip width 1000, left moves 50 px and right becomes 1000. The next two
            // checks do the same for the other labels.
            if (minLabelBounds.right > clipWidth) {
                minLabelBounds.left -= minLabelBounds.right - clipWidth;
                minLabelBounds.right = clipWidth;
            }

            if (maxLabelBounds.right > clipWidth) {
                maxLabelBounds.left -= maxLabelBounds.right - clipWidth;
                maxLabelBounds.right = clipWidth;
            }

            if (currentLabelBounds.right > clipWidth) {
                currentLabelBounds.left -= currentLabelBounds.right - clipWidth;
                currentLabelBounds.right = clipWidth;
            }

            // Only the current label is pushed back in from the left edge.
            if (currentLabelBounds.left < 0) {
                currentLabelBounds.offsetTo(pad, currentLabelBounds.top);
            }

            // Labels that would start above the view are pinned to the top edge.
            if (minLabelBounds.top < 0) {
                minLabelBounds.offsetTo(minLabelBounds.left, 0);
            }

            if (maxLabelBounds.top < 0) {
                maxLabelBounds.offsetTo(maxLabelBounds.left, 0);
            }

            if (currentLabelBounds.top < 0) {
                currentLabelBounds.offsetTo(currentLabelBounds.left, 0);
            }

            // If min overlaps current, min moves to sit just above current. If that runs off the
            // top, min is pinned at the top and current moves just below it, and then max is moved
            // down if it now overlaps current.
            if (Rect.intersects(minLabelBounds, currentLabelBounds)) {
                minLabelBounds.offsetTo(minLabelBounds.left, currentLabelBounds.top - minLabelBounds.height());
                if (minLabelBounds.top < 0) {
                    minLabelBounds.offsetTo(minLabelBounds.left, 0);
                    currentLabelBounds
                            .offsetTo(currentLabelBounds.left, minLabelBounds.top + minLabelBounds.height());
                }

                if (Rect.intersects(maxLabelBounds, currentLabelBounds)) {
                    // Moves max so its top sits one max-label height below current's top.
                    maxLabelBounds.offsetTo(maxLabelBounds.left, currentLabelBounds.top + maxLabelBounds.height());
                }
            }

            // Labels that run past the bottom are moved up until they sit on the bottom edge.
            if (minLabelBounds.bottom > clipHeight) {
                minLabelBounds.offsetTo(minLabelBounds.left, clipHeight - minLabelBounds.height());
            }

            if (currentLabelBounds.bottom > clipHeight) {
                currentLabelBounds.offsetTo(currentLabelBounds.left, clipHeight - currentLabelBounds.height());
            }

            if (maxLabelBounds.bottom > clipHeight) {
                maxLabelBounds.offsetTo(maxLabelBounds.left, clipHeight - maxLabelBounds.height());
            }

            // If max overlaps current, max moves below current. If that runs past the bottom, max
            // is pinned there and current moves just above it, and then min is moved above current
            // if they now overlap.
            if (Rect.intersects(maxLabelBounds, currentLabelBounds)) {
                maxLabelBounds.offsetTo(maxLabelBounds.left, currentLabelBounds.top + maxLabelBounds.height());
                if (maxLabelBounds.bottom > clipHeight) {
                    maxLabelBounds.offsetTo(maxLabelBounds.left, clipHeight - maxLabelBounds.height());
                    currentLabelBounds.offsetTo(currentLabelBounds.left, maxLabelBounds.top - currentLabelBounds.height());
                }
                if (Rect.intersects(minLabelBounds, currentLabelBounds)) {
                    minLabelBounds.offsetTo(minLabelBounds.left, currentLabelBounds.top - minLabelBounds.height());
                }
            }

            // A last pass for min against max, in the same way, followed by a recheck of both
            // against current. Each pass runs once, in this fixed order.
            if (Rect.intersects(maxLabelBounds, minLabelBounds)) {
                maxLabelBounds.offsetTo(maxLabelBounds.left, minLabelBounds.top + maxLabelBounds.height());
                if (maxLabelBounds.bottom > clipHeight) {
                    maxLabelBounds.offsetTo(maxLabelBounds.left, clipHeight - maxLabelBounds.height());
                    minLabelBounds.offsetTo(minLabelBounds.left, maxLabelBounds.top - minLabelBounds.height());
                }
                if (Rect.intersects(minLabelBounds, currentLabelBounds)) {
                    minLabelBounds.offsetTo(minLabelBounds.left, currentLabelBounds.top - minLabelBounds.height());
                }
                if (Rect.intersects(maxLabelBounds, currentLabelBounds)) {
                    maxLabelBounds.offsetTo(maxLabelBounds.left, currentLabelBounds.top + maxLabelBounds.height());
                }
            }

            // The current label is drawn first, so the min and max labels are painted over it
            // where they overlap.
            drawLabel(canvas, targetLabelText, targetLabelBack, currentTempLabel, currentLabelBounds);

            // A highlighted endpoint, meaning one whose thumb is pressed, uses the selected colors
            // for its label.
            if (minPoint.highlighted) {
                drawLabel(canvas, selectedLabelText, selectedLabelBack, minLabel, minLabelBounds);
            } else {
                drawLabel(canvas, unselectedLabelText, unselectedLabelBack, minLabel, minLabelBounds);
            }

            if (maxPoint.highlighted) {
                drawLabel(canvas, selectedLabelText, selectedLabelBack, maxLabel, maxLabelBounds);
            } else {
                drawLabel(canvas, unselectedLabelText, unselectedLabelBack, maxLabel, maxLabelBounds);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);

            // Turns the gray filter on or off for every paint except bgPaint.
            if (enabled) {
                strokePaint.setColorFilter(null);
                handlePaint.setColorFilter(null);
                textPaint.setColorFilter(null);
                plotPaint.setColorFilter(null);
                shadePaint.setColorFilter(null);
            } else {
                strokePaint.setColorFilter(grayFilter);
                handlePaint.setColorFilter(grayFilter);
                textPaint.setColorFilter(grayFilter);
                plotPaint.setColorFilter(grayFilter);
                shadePaint.setColorFilter(grayFilter);
            }
        }

        public void setGraph(OutdoorResetGraph graph) {
            this.graph = graph;
            invalidate();
        }

        public int getTarget() {
            return target;
        }

        /**
         * Builds the matrix lazily from the current size and range. The translate by (-xMin,
         * -yMin) is applied first, then the scale with y flipped, then a shift down by the height.
         * Example: with xMin -20, scaleX 10, yMin 80, scaleY 5 and height 500, the point (20, 130)
         * maps to (400, 250), the same as xToPixel and yToPixel.
         */
        private Path transformPath(Path src) {
            if (matrix == null) {
                matrix = new Matrix();
                float scaleX = (float)getWidth() / (xMax - xMin);
                float scaleY = (float)getHeight() / (yMax - yMin);

                matrix.setScale(scaleX, -scaleY);
                matrix.preTranslate(-xMin, -yMin);
                matrix.postTranslate(0f, getHeight());
            }
            // Each call returns a new path, and src itself is left unchanged.
            Path result = new Path();
            src.transform(matrix, result);

            return result;
        }

        public int getUpperLimit() {
            return upperLimit;
        }

        public void setLowerLimit(int limit) {
            lowerLimit = limit;
            // The lower limit is stored for onDraw's range check and passed on to the curve.
            curve.setLowerLimit(lowerLimit);
        }

        private void drawLabel(Canvas canvas, int textColor, int backColor, String label, Rect bounds) {
            // Fills a rounded background, then strokes its outline in the text color, then draws
            // the text. The baseline is smallPad above the bottom, matching the padding added in
            // onDraw. The paint is left in FILL style.
            labelBounds.set(bounds);

            textPaint.setColor(backColor);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(labelBounds, cornerRadius, cornerRadius, textPaint);
            textPaint.setColor(textColor);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(labelBounds, cornerRadius, cornerRadius, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(label, bounds.left + smallPad, bounds.bottom - smallPad, textPaint);
        }

        private void drawHandle(Canvas canvas, float x, float y, boolean selected) {
            // A white disc with an outline in the axis color. A selected handle also gets a filled
            // inner dot 6 px smaller in radius, and the style is set back to STROKE afterwards.
            canvas.drawCircle(x, y, handleRadius, handlePaint);
            canvas.drawCircle(x, y, handleRadius, strokePaint);
            if (selected) {
                strokePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, handleRadius - 6, strokePaint);
                strokePaint.setStyle(Paint.Style.STROKE);
            }
        }

        public void setXRange(int min, int max) {
            xMin = min;
            // The curve's x range is updated together with the fields, and the matrix is dropped
            // so it is rebuilt.
            curve.setMinX(min);
            matrix = null;
            xMax = max;
            curve.setMaxX(max);
            matrix = null;
        }

        public void setCurveType(boolean editable) {
            // The new curve gets every stored setting replayed, so switching type keeps the range,
            // limits, target and shift. Its endpoints are set by the next onDraw.
            if (editable) {
                curve = new ClampedCurve();
            } else {
                curve = new TemperatureCurve();
            }
            curve.setMinX(xMin);
            curve.setMaxX(xMax);
            curve.setBaseY(yMin);

            curve.setLowerLimit(lowerLimit);
            curve.setUpperLimit(upperLimit);
            curve.setTarget(target);
            curve.setShift(curveShift);
        }

        public void setCurveShift(int shift) {
            // Kept here so setCurveType can pass the shift on to a replacement curve.
            curveShift = shift;
            curve.setShift(shift);
        }

        public int getCurveShift() {
            return curveShift;
        }
    }
}
