/*
 * Keeps the series, the axis ranges, the time range and the formatters as mutable state, and every
 * setter invalidates so that onDraw runs again. onDraw sizes the margins from the formatters' text
 * sizes and the widest value label, draws the frame, grid and labels, then clips to the plot area
 * and draws each series. Each point maps linearly from time to x and from value to y within its
 * axis range. The setters can be called in any order, but no points or time ticks are drawn until
 * a time range with end after start is set.
 */
package com.norberex.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots data series against time. Each series is drawn as a line in its own colour against the
 * left or the right value axis, or as a 0/1 step trace (BOOLEAN). The axes are labelled by the
 * formatters given to setFormatters.
 */
public class LineGraphPlot extends View {

    /**
     * The value axis a series is drawn against. BOOLEAN series are 0/1 traces over the full
     * height and have no labelled axis.
     */
    public enum PlotAxis {
        LEFT,
        RIGHT,
        BOOLEAN
    }

    /**
     * Labels one axis: the text size in pixels, the axis title and the text of one tick value.
     */
    public interface AxisFormatter {
        /**
         * This size in pixels is used both to draw the labels and to size the margins around the
         * plot.
         */
        float getTextSize();

        String getAxisLabel();

        /**
         * Receives tick values for the value axes and epoch milliseconds for the time axis. For
         * the time axis, each "\n" in the result starts a new line.
         */
        String formatValue(long referenceValue);
    }

    /**
     * Points of one series, read by index: the time in epoch milliseconds and the value in the
     * units of its axis.
     */
    public interface DataSeries {
        int getPointCount();

        int getValueAt(int i);

        long getTimeAt(int i);
    }

    /**
     * Pairs a series with the axis and colour given to addSeries.
     */
    private static class PlottedSeries {
        final DataSeries series;
        final PlotAxis axis;
        final int color;

        PlottedSeries(DataSeries series, PlotAxis axis, int color) {
            this.series = series;
            this.axis = axis;
            this.color = color;
        }
    }

    /**
     * Value ticks drawn on each labelled axis, and time ticks on the time axis.
     */
    private static final int VALUE_INTERVALS = 4;
    private static final int TIME_INTERVALS = 3;

    private final List<PlottedSeries> series = new ArrayList<>();
    // Indexed by PlotAxis ordinal. BOOLEAN is always 0 to 1.
    private final int[] axisMin = new int[] {0, 0, 0};
    /**
     * LEFT and RIGHT default to 0 to 100.
     */
    private final int[] axisMax = new int[] {100, 100, 1};
    /**
     * Both start at 0, so until setTimeRange gives an end after the start, onDraw draws only the
     * frame, the grid and the value labels.
     */
    private long startTime;
    private long endTime;

    private AxisFormatter timeFormatter;
    private AxisFormatter leftFormatter;
    private AxisFormatter rightFormatter;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * 4 dp in pixels; it separates the labels from the plot edges and from the view edges.
     */
    private final float padding;

    public LineGraphPlot(Context context, AttributeSet attrs) {
        super(context, attrs);

        // dp values are converted to pixels for this screen's density; for example, 2 dp is 4 px
        // at density 2.
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.DKGRAY);
    }

    /**
     * Drops every series. Axis ranges, time range and formatters are kept.
     */
    public void clear() {
        series.clear();
        invalidate();
    }

    public void addSeries(DataSeries dataSeries, PlotAxis axis, int color) {
        series.add(new PlottedSeries(dataSeries, axis, color));
        invalidate();
    }

    public void setAxisRange(int min, int max, PlotAxis axis) {
        // The arrays are indexed by ordinal, so the enum order must stay LEFT, RIGHT, BOOLEAN to
        // match the defaults. Setting min equal to max stops every series on that axis from being
        // drawn.
        axisMin[axis.ordinal()] = min;
        axisMax[axis.ordinal()] = max;
        invalidate();
    }

    /**
     * Times are epoch milliseconds. Points outside the range are not shown.
     */
    public void setTimeRange(long start, long end) {
        startTime = start;
        endTime = end;
        invalidate();
    }

    /**
     * The left and right formatters may be null: that axis then gets no labels.
     */
    public void setFormatters(AxisFormatter time, AxisFormatter left, AxisFormatter right) {
        timeFormatter = time;
        leftFormatter = left;
        rightFormatter = right;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Room for the labels around the plot area.
        float leftMargin = padding + labelWidth(leftFormatter, PlotAxis.LEFT);
        // With no right formatter the label width is 0, leaving only the padding.
        float rightMargin = padding + labelWidth(rightFormatter, PlotAxis.RIGHT);
        // The top margin leaves room for the axis titles, whose baseline sits one text size below
        // the view top.
        float topMargin = padding + Math.max(textSize(leftFormatter), textSize(rightFormatter));
        // Time labels start one text size below the plot and move down one text size per line, so
        // 2.2 sizes fit two lines. A third line may be cut off.
        float bottomMargin = padding + 2.2f * textSize(timeFormatter);

        float left = leftMargin;
        float right = getWidth() - rightMargin;
        float top = topMargin;
        float bottom = getHeight() - bottomMargin;
        // A view too small for its margins draws nothing, which also keeps the divisions below
        // away from a zero or negative plot size.
        if (right <= left || bottom <= top) {
            return;
        }

        // Frame and horizontal grid lines, with the value labels of each labelled axis.
        canvas.drawRect(left, top, right, bottom, gridPaint);
        for (int i = 0; i <= VALUE_INTERVALS; i++) {
            // i = 0 is the bottom, at the axis minimum, and i = VALUE_INTERVALS is the top. On a 0
            // to 100 axis the lines sit at 0, 25, 50, 75 and 100.
            float y = bottom - (bottom - top) * i / VALUE_INTERVALS;
            canvas.drawLine(left, y, right, y, gridPaint);
            // Left labels are right-aligned just outside the left edge, and right labels are
            // left-aligned just outside the right edge. A null formatter draws nothing.
            drawValueLabel(canvas, leftFormatter, PlotAxis.LEFT, i, left - padding, y, Paint.Align.RIGHT);
            drawValueLabel(canvas, rightFormatter, PlotAxis.RIGHT, i, right + padding, y, Paint.Align.LEFT);
        }
        // The titles sit at the plot's left and right edges and run inward, within the top margin.
        drawAxisTitle(canvas, leftFormatter, left, Paint.Align.LEFT);
        drawAxisTitle(canvas, rightFormatter, right, Paint.Align.RIGHT);

        // Without a time range there is nothing to place the points against.
        if (endTime <= startTime) {
            return;
        }

        // Time ticks: vertical grid lines labelled with the time formatter, one line per "\n" part.
        for (int i = 0; i <= TIME_INTERVALS; i++) {
            // Three intervals give four ticks, at 0, 1/3, 2/3 and the full width.
            float x = left + (right - left) * i / TIME_INTERVALS;
            canvas.drawLine(x, top, x, bottom, gridPaint);
            if (timeFormatter != null) {
                textPaint.setTextSize(timeFormatter.getTextSize());
                // The first and last labels are aligned to stay within the plot's width instead of
                // being centred over its edges.
                textPaint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == TIME_INTERVALS ? Paint.Align.RIGHT : Paint.Align.CENTER);
                // For a range of 0 to 3,600,000 ms, the ticks fall at 0, 1,200,000, 2,400,000 and
                // 3,600,000.
                long time = startTime + (endTime - startTime) * i / TIME_INTERVALS;
                float y = bottom + timeFormatter.getTextSize();
                // Each part of the formatted text is drawn one text size lower than the one
                // before.
                for (String line : timeFormatter.formatValue(time).split("\n")) {
                    canvas.drawText(line, x, y, textPaint);
                    y += timeFormatter.getTextSize();
                }
            }
        }

        // save and restore bracket the clip, so the series cannot paint over the labels and the
        // clip does not outlast this draw.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (PlottedSeries plotted : series) {
            drawSeries(canvas, plotted, left, top, right, bottom);
        }
        canvas.restore();
    }

    /**
     * Points are joined in index order; a point earlier than the last one drawn is skipped.
     * BOOLEAN series step: the trace holds its level until the next point's time.
     */
    private void drawSeries(Canvas canvas, PlottedSeries plotted, float left, float top, float right, float bottom) {
        DataSeries data = plotted.series;
        // Each series uses the range of its own axis, so left and right series can have different
        // scales.
        int axis = plotted.axis.ordinal();
        int min = axisMin[axis];
        int max = axisMax[axis];
        // Equal min and max would divide by zero below, so such a series is not drawn.
        if (max == min) {
            return;
        }

        // The path is a single field reused for every series, so it is reset first.
        path.reset();
        boolean started = false;
        long lastTime = Long.MIN_VALUE;
        float lastY = 0;
        for (int i = 0; i < data.getPointCount(); i++) {
            long time = data.getTimeAt(i);
            // Points with an equal time are kept; only a strictly earlier time is skipped, and a
            // skipped point leaves lastTime unchanged.
            if (time < lastTime) {
                continue;
            }
            lastTime = time;

            int value = data.getValueAt(i);
            if (plotted.axis == PlotAxis.BOOLEAN) {
                // On a BOOLEAN axis any non-zero value counts as 1, so 5 is drawn at full height
                // on the default 0 to 1 range.
                value = value != 0 ? 1 : 0;
            }
            // A point at the middle of the time range lands at the middle of the width. Points
            // outside the range map outside the plot and are cut off by the clip.
            float x = left + (right - left) * (float) (time - startTime) / (float) (endTime - startTime);
            // y grows downward, so on a 0 to 100 axis a value of 25 lands a quarter of the height
            // above the bottom.
            float y = bottom - (bottom - top) * (float) (value - min) / (float) (max - min);

            if (!started) {
                path.moveTo(x, y);
                started = true;
            } else {
                if (plotted.axis == PlotAxis.BOOLEAN) {
                    // This draws a horizontal segment at the previous level first, then the
                    // vertical jump at the new point's x, which makes the step shape.
                    path.lineTo(x, lastY);
                }
                path.lineTo(x, y);
            }
            // Kept for the BOOLEAN step at the next point.
            lastY = y;
        }

        linePaint.setColor(plotted.color);
        canvas.drawPath(path, linePaint);
    }

    private void drawValueLabel(Canvas canvas, AxisFormatter formatter, PlotAxis axis, int tick, float x, float y, Paint.Align align) {
        if (formatter == null) {
            return;
        }
        int min = axisMin[axis.ordinal()];
        int max = axisMax[axis.ordinal()];
        // The cast to long before multiplying keeps a wide range from overflowing int. For
        // example, min 20 and max 180 give ticks at 20, 60, 100, 140 and 180.
        long value = min + (long) (max - min) * tick / VALUE_INTERVALS;

        textPaint.setTextSize(formatter.getTextSize());
        textPaint.setTextAlign(align);
        // Centred on the grid line.
        canvas.drawText(formatter.formatValue(value), x, y + formatter.getTextSize() / 3, textPaint);
    }

    private void drawAxisTitle(Canvas canvas, AxisFormatter formatter, float x, Paint.Align align) {
        if (formatter == null) {
            return;
        }
        textPaint.setTextSize(formatter.getTextSize());
        textPaint.setTextAlign(align);
        // The title's baseline is one text size from the view top, inside the top margin that
        // onDraw reserves.
        canvas.drawText(formatter.getAxisLabel(), x, formatter.getTextSize(), textPaint);
    }

    private float textSize(AxisFormatter formatter) {
        return formatter == null ? 0 : formatter.getTextSize();
    }

    /**
     * The widest value label of the axis, so the plot area leaves room for it.
     */
    private float labelWidth(AxisFormatter formatter, PlotAxis axis) {
        // With no formatter there are no labels, so no width is reserved beyond the padding.
        if (formatter == null) {
            return 0;
        }
        textPaint.setTextSize(formatter.getTextSize());
        float width = 0;
        int min = axisMin[axis.ordinal()];
        int max = axisMax[axis.ordinal()];
        for (int i = 0; i <= VALUE_INTERVALS; i++) {
            // These are the same ticks drawValueLabel draws, so the measured texts are exactly the
            // ones shown.
            long value = min + (long) (max - min) * i / VALUE_INTERVALS;
            width = Math.max(width, textPaint.measureText(formatter.formatValue(value)));
        }
        return width;
    }
}
