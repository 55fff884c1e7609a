/*
 * Graph view that pairs eight LegendLabel views with a LineGraphPlot. Callers give the available
 * series and a GraphMode to setSeries, then call updateSeries, which runs plotSeries. plotSeries
 * asks the ReadingSource for each curve's unit and picks a shared axis object. It places the
 * series on the boolean, left or right plot axis, fills the next legend label and adds series that
 * have points to the plot. The settings button opens a ParameterSelectionDialog over seriesData
 * and visibleSeries. The axis objects and the time formatter are static, so every instance shares
 * them, including time zone changes.
 */
package com.norberex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.common.util.LimitUtil;
import app.log.AppDialogs;
import shared.lib.util.device.Analytics;
import com.norberex.boiler.TableSeries;
import com.norberex.serf.R;
import com.norberex.ui.Strings;
import com.norberex.ui.view.ReadingSource.ReadingUnit;
import com.norberex.ui.views.LineGraphPlot;
import com.norberex.ui.views.LineGraphPlot.AxisFormatter;
import com.norberex.ui.views.LineGraphPlot.PlotAxis;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A LineGraphView is a Boiler sensor data View.  It consists of a
 * series of LegendLabels and a LineGraphPlot.
 */
public class LineGraphView extends LinearLayout {

    /**
     * Both values open the same dialog in showGraphDialog; a null mode shows the bad-graph alert
     * instead.
     */
    public enum GraphMode {
        ALERT,
        AVERAGE
    }

    private static final TemperatureAxis TEMPERATURE_AXIS = new TemperatureAxis();
    private static final VoltageAxis VOLTAGE_AXIS = new VoltageAxis();
    private static final RpmAxis RPM_AXIS = new RpmAxis();
    private static final OnOffAxis ON_OFF_AXIS = new OnOffAxis();
    private static final CountAxis COUNT_AXIS = new CountAxis();
    /**
     * This formatter is static, so setTimeZone on any instance changes the time labels of every
     * graph.
     */
    private static TimeAxisFormatter TIME_AXIS = new TimeAxisFormatter();

    private final LineGraphPlot plot;
    /**
     * The eight labels in layout order. plotSeries hands them out in this order, one per series
     * that gets an axis.
     */
    private final List<LegendLabel> legendLabels;
    private final Button settingsButton;
    /**
     * Series that received a legend label in the last plotSeries call. A series skipped for lack
     * of an axis, or plotted after all labels were used, is not included.
     */
    private final List<TableSeries> visibleSeries;
    private ReadingSource axisSource;

    private GraphMode mode;
    /**
     * Set only by setSeries. plotSeries draws nothing while this is null or empty, even when it is
     * passed a non-empty array.
     */
    private TableSeries[] seriesData;

    /**
     * Constructs the graph view.
     */
    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_line_graph_view, this);
        legendLabels = new ArrayList<>();
        visibleSeries = new ArrayList<>();

        plot = (LineGraphPlot) findViewById(R.id.graph);
        legendLabels.add((LegendLabel) findViewById(R.id.label1));
        legendLabels.add((LegendLabel) findViewById(R.id.label2));
        legendLabels.add((LegendLabel) findViewById(R.id.label3));
        legendLabels.add((LegendLabel) findViewById(R.id.label4));
        legendLabels.add((LegendLabel) findViewById(R.id.label5));
        legendLabels.add((LegendLabel) findViewById(R.id.label6));
        legendLabels.add((LegendLabel) findViewById(R.id.label7));
        legendLabels.add((LegendLabel) findViewById(R.id.label8));

        settingsButton = (Button) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(settingsClickListener);

        // All labels start hidden. plotSeries shows only the ones it fills.
        for (LegendLabel label : legendLabels) {
            label.setVisibility(INVISIBLE);
        }

        // default to default axis source...
        axisSource = new DefaultAxisSource(this);
    }

    /**
     * Shows the dialog for editing the currently shown graphs.
     */
    public void showGraphDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // When the host activity is finishing, the request is dropped without showing anything.
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }

        // Without series data or a mode, the user gets an alert instead of the selection dialog.
        if (seriesData == null ||
                mode == null ||
                seriesData.length <= 0) {
            new AppDialogs(context).showAlert(
                    Strings.getString(R.string.bad_graph_dialog_title),
                    Strings.getString(R.string.bad_graph_dialog_text), null);

            return;
        }

        switch (mode) {
            case AVERAGE:
                new ParameterSelectionDialog(context, seriesData, visibleSeries, axisSource, dialogListener).show();
                break;
            case ALERT:
                new ParameterSelectionDialog(context, seriesData, visibleSeries, axisSource, dialogListener).show();
                break;
        }
    }

    private ParameterSelectionDialog.SelectionListener dialogListener = new SelectionHandler(this);

    /**
     * The dialog's listener: on OK the dialog hands its selection to this graph.
     */
    static class SelectionHandler implements ParameterSelectionDialog.SelectionListener {
        /**
         * Keeps the graph that created the dialog, so a selection can be routed back to it.
         */
        final LineGraphView lineGraphView;

        SelectionHandler(LineGraphView lineGraphView) {
            this.lineGraphView = lineGraphView;
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener exists when the
     * constructor registers it on the settings button.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showGraphDialog();
        }
    };

    /**
     * Sets the source that gives each curve its unit and label; null restores the default.
     */
    public void setAxisSource(ReadingSource axisSource) {
        // A null argument is replaced with a new DefaultAxisSource, so axisSource is never null.
        if(axisSource == null) {
            axisSource = new DefaultAxisSource(this);
        }
        this.axisSource = axisSource;
    }

    /**
     * Sets the series that are graphed and in what mode
     */
    public void setSeries(TableSeries[] series, GraphMode mode) {
        // Stores the array reference and mode without drawing. Call updateSeries to plot.
        seriesData = series;
        this.mode = mode;
    }

    /**
     * Plots the given series.
     */
    public void updateSeries(TableSeries[] series) {
        // The array passed here is what gets drawn, but plotSeries still needs a non-empty
        // seriesData from setSeries.
        plotSeries(series);
    }

    /**
     * Gets the series currently visible on the graph.
     */
    public TableSeries[] getVisibleSeries() {
        // Returns a new array, so callers can change it without affecting visibleSeries.
        return visibleSeries.toArray(new TableSeries[visibleSeries.size()]);
    }

    private ReadingUnit getSeriesType(int curveId) {
        return axisSource.getUnit(curveId);
    }


    public void setTimeZone(TimeZone timeZone) {
        // Changes both shared formats, which affects every LineGraphView.
        LineGraphView.TIME_AXIS.timeFormat.setTimeZone(timeZone);
        LineGraphView.TIME_AXIS.dateFormat.setTimeZone(timeZone);
    }

    final void plotSeries(TableSeries[] series) {
        if (seriesData == null || seriesData.length == 0) {
            return;
        }
        Iterator<LegendLabel> legendIter = legendLabels.iterator();
        int lineColor = Color.WHITE;
        // Sentinel values: startTime only decreases and endTime only increases. If no series has
        // points, startTime stays above endTime and setTimeRange is skipped.
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;

        // set up legend and plot for each series and iterate over labels
        GraphAxis leftAxis = null;
        GraphAxis rightAxis = null;

        // Both the visible list and the plot are rebuilt from scratch on each call.
        visibleSeries.clear();
        plot.clear();

        for (TableSeries tSeries : series) {

            GraphAxis axis;
            // The axis comes from the source's unit, and any unit not listed falls back to the
            // temperature axis.
            switch (getSeriesType(tSeries.getCurveId())) {
                case RPM:
                    axis = RPM_AXIS;
                    break;
                case VOLTS:
                // VOLTS and PERCENT share one axis object, so they always land on the same side.
                case PERCENT:
                    axis = VOLTAGE_AXIS;
                    break;
                case COUNTER:
                    axis = COUNT_AXIS;
                    break;
                case ON_OFF:
                    axis = ON_OFF_AXIS;
                    break;
                case TEMPERATURE:
                default:
                    axis = TEMPERATURE_AXIS;
            }

            // Only two axes!  everything else is dropped
            PlotAxis plotAxis;
            // ON_OFF goes to the boolean axis and never claims left or right. Otherwise the first
            // axis object seen takes the left side and the second takes the right. A series
            // needing a third axis is skipped with no label or line. For example, temperature,
            // then RPM, then volts gives temperature on the left, RPM on the right, and volts
            // dropped.
            if (getSeriesType(tSeries.getCurveId()) == ReadingUnit.ON_OFF) {
                plotAxis = PlotAxis.BOOLEAN;
            } else if (leftAxis == null || axis == leftAxis) {
                leftAxis = axis;
                plotAxis = PlotAxis.LEFT;
            } else if (rightAxis == null || axis == rightAxis) {
                rightAxis = axis;
                plotAxis = PlotAxis.RIGHT;
            } else {
                continue;
            }

            // Only the first eight series that get an axis receive a label and join visibleSeries.
            // Later ones still plot, in the colour of the last label handed out.
            if (legendIter.hasNext()) {
                LegendLabel legend = legendIter.next();
                lineColor = legend.getColor();

                String aUnits;
                switch (getSeriesType(tSeries.getCurveId())) {
                    case TEMPERATURE:
                        aUnits = LimitUtil.getTemperatureUnit();
                        break;
                    default:
                        aUnits = "";
                        break;
                    case RPM:
                        aUnits = Strings.getString(R.string.unit_rpm);
                        break;
                    case VOLTS:
                        aUnits = Strings.getString(R.string.unit_volt);
                        break;
                    case PERCENT:
                        aUnits = Strings.getString(R.string.unit_percent);
                        break;
                    case COUNTER:
                        aUnits = "";
                        break;
                }

                int curveId = tSeries.getCurveId();
                String labelText = axisSource.getLabel(curveId);
                // The unit is appended only when non-empty, for example "Supply (°F)". COUNTER and
                // ON_OFF labels carry no unit.
                if (aUnits.length() > 0) {
                    labelText = String.format("%s (%s)", labelText, aUnits);
                }

                legend.setLabel(labelText);
                legend.setVisibility(View.VISIBLE);
                visibleSeries.add(tSeries);
            }

            // only series with points are plotted
            if (tSeries.getPointCount() > 0) {
                // curves 338 and 339 get a fixed scale and limit
                int curveId = tSeries.getCurveId();
                // Curves 338 and 339 get a scale of 0.1 and a limit of 1200 before they are added
                // to the plot.
                if (curveId == 338) {
                    tSeries.scale = 0.1f;
                    tSeries.setLimit(1200);
                }
                if (curveId == 339) {
                    tSeries.scale = 0.1f;
                    tSeries.setLimit(1200);
                }

                long lastTime = Long.MIN_VALUE;

                // startTime is the earliest first-point time across all plotted series.
                startTime = Math.min(tSeries.getTimeAt(0), startTime);

                // endTime only advances through times that do not go backwards. For times 10, 30,
                // 20, 40, the 20 is skipped and endTime becomes 40.
                for (int index = 0; index < tSeries.getPointCount(); index++) {
                    long thisTime = tSeries.getTimeAt(index);
                    // times earlier than the last accepted one are skipped
                    if (thisTime >= lastTime) {
                        if (thisTime > endTime) {
                            endTime = thisTime;
                        }
                        lastTime = thisTime;
                    }
                }

                // show at most the last 30 days
                if ((endTime - startTime) > (30 * 24 * 60 * 60 * 1000l)) {
                    startTime = endTime - (30 * 24 * 60 * 60 * 1000l);
                }
                plot.addSeries(tSeries, plotAxis, lineColor);
            }
        }

        // Labels left over after the last series are hidden, so stale text from an earlier call
        // does not remain.
        while (legendIter.hasNext()) {
            LegendLabel label = legendIter.next();
            label.setVisibility(View.INVISIBLE);
        }

        // Each side takes the fixed range of the axis object it was given. A side that no series
        // claimed keeps no range.
        if (leftAxis != null) {
            plot.setAxisRange(leftAxis.getMinValue(), leftAxis.getMaxValue(), PlotAxis.LEFT);
        }
        if (rightAxis != null) {
            plot.setAxisRange(rightAxis.getMinValue(), rightAxis.getMaxValue(), PlotAxis.RIGHT);
        }
        if (startTime < endTime) {
            plot.setTimeRange(startTime, endTime);
        }
        // leftAxis or rightAxis may still be null here when no series claimed that side.
        plot.setFormatters(TIME_AXIS, leftAxis, rightAxis);
    }

    /**
     * The axis type for a value
     */
    private interface GraphAxis extends AxisFormatter {
        /**
         * Fixed limits in the raw units of the series, used by plotSeries for the axis range.
         */
        int getMinValue();

        int getMaxValue();
    }

    /**
     * The Y-axis for showing temperature readings
     */
    private static class TemperatureAxis implements GraphAxis {
        @Override
        public float getTextSize() {
            return Analytics.dpToPx(20.f);
        }

        @Override
        public String getAxisLabel() {
            return LimitUtil.getTemperatureUnit();
        }

        @Override
        public String formatValue(long referenceValue) {
            // Raw values are converted for display by LimitUtil before they become text.
            return "" + LimitUtil.toDisplay((int) referenceValue);
        }

        @Override
        public int getMinValue() {
            return -40;
        }

        @Override
        public int getMaxValue() {
            return 240;
        }
    }

    /**
     * Y-axis used to graph the current/voltage values from the boiler.
     */
    private static class VoltageAxis implements GraphAxis {
        private final String unitsLabel = String.format("%s/%s/%s",
                Strings.getString(R.string.unit_volt),
                Strings.getString(R.string.unit_microamps),
                Strings.getString(R.string.unit_percent));
        private final DecimalFormat decimalFormat = new DecimalFormat("0.0");

        @Override
        public float getTextSize() {
            return Analytics.dpToPx(20.f);
        }

        @Override
        public String getAxisLabel() {
            return unitsLabel;
        }

        @Override
        public String formatValue(long referenceValue) {
            // Raw values are hundredths, so 1200 is shown as "12.0".
            return decimalFormat.format((float) referenceValue / 100.f);
        }

        @Override
        public int getMinValue() {
            return 0;
        }

        @Override
        public int getMaxValue() {
            return 1200;
        }
    }

    private static class RpmAxis implements GraphAxis {
        private final String rpmLabel = Strings.getString(R.string.unit_rpm);

        @Override
        public float getTextSize() {
            return Analytics.dpToPx(20.f);
        }

        @Override
        public String getAxisLabel() {
            return rpmLabel;
        }

        @Override
        public String formatValue(long referenceValue) {
            return "" + referenceValue;
        }

        @Override
        public int getMinValue() {
            return 0;
        }

        @Override
        public int getMaxValue() {
            return 10000;
        }
    }

    /**
     * Y-axis for graphing on/off values.
     */
    private static class OnOffAxis implements GraphAxis {
        private final String onOffLabel = Strings.getString(R.string.view_graph_axis_on_off);

        @Override
        public float getTextSize() {
            return Short.MAX_VALUE;
        }

        @Override
        public String getAxisLabel() {
            return onOffLabel;
        }

        @Override
        public String formatValue(long referenceValue) {
            // Zero is shown as off, and any other value as on.
            return Strings.getString(referenceValue == 0L ?
                    R.string.view_graph_label_text_off :
                    R.string.view_graph_label_text_on);
        }

        @Override
        public int getMinValue() {
            return 0;
        }

        @Override
        public int getMaxValue() {
            return 1;
        }
    }

    /**
     * Y-axis for counts.
     */
    private static class CountAxis implements GraphAxis {
        @Override
        public float getTextSize() {
            return Analytics.dpToPx(20.f);
        }

        @Override
        public String getAxisLabel() {
            return "Count";
        }

        @Override
        public String formatValue(long referenceValue) {
            return "" + referenceValue;
        }

        @Override
        public int getMinValue() {
            return 0;
        }

        @Override
        public int getMaxValue() {
            return 100;
        }
    }

    /**
     * X-axis for displaying time.
     */
    private static class TimeAxisFormatter implements AxisFormatter {
        private final DateFormat timeFormat;
        private final DateFormat dateFormat;

        public TimeAxisFormatter() {
            Context context = Analytics.getAppContext();
            // Chooses a 24-hour or 12-hour pattern from the device setting. Both formats start in
            // UTC until setTimeZone changes them.
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                timeFormat = new SimpleDateFormat("HH:mm:ss zz", Locale.getDefault());
            } else {
                timeFormat = new SimpleDateFormat("hh:mm:ss a zz", Locale.getDefault());
            }
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            timeFormat.setTimeZone(timeZone);
            dateFormat.setTimeZone(timeZone);

        }

        @Override
        public float getTextSize() {
            return Analytics.dpToPx(15.f);
        }

        @Override
        public String getAxisLabel() {
            return "";
        }

        @Override
        public String formatValue(long referenceValue) {
            Date date = new Date(referenceValue);
            // Each tick shows two lines: the time first, then the date.
            return String.format("%s\n%s", timeFormat.format(date), dateFormat.format(date));
        }
    }
}
