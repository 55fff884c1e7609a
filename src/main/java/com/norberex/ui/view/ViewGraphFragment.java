/*
 * Shows a line graph either for the single alert in the static alert field or, when that is null,
 * for an average history. refreshAll redraws data it already holds; otherwise it sets the title,
 * shows a progress dialog and requests history from the controller's info object, cast to
 * ParameterHistory. GraphDataCallback posts the result through handler: it dismisses the dialog,
 * then stores and draws the data or shows an error. onPause saves the visible series and drawGraph
 * reapplies them. onViewCreated must run before refreshAll, since it creates the handler, dialog,
 * formats and time zone that refreshAll and the callback use.
 */
package com.norberex.ui.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberex.ayla.ParameterHistory;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.BoilerTag;
import com.norberex.boiler.Event;
import com.norberex.boiler.TableSeries;
import com.norberex.ui.StatusMessages;
import com.norberex.ui.Strings;
import com.norberex.serf.R;

import app.log.AppDialogs;
import shared.lib.util.device.Analytics;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ViewGraphFragment extends BaseViewFragment {

    // Alert to graph; when null the average graph is shown.
    public static Event alert;
    protected LineGraphView graphView;
    protected TextView titleView;
    /**
     * graphData is the last result received. savedGraphData is the subset that was visible when
     * the fragment paused.
     */
    protected TableSeries[] graphData;
    protected TableSeries[] savedGraphData;
    protected AppDialogs progressDialog;
    protected DateFormat timeFormat;
    protected DateFormat dateFormat;
    protected Handler handler;
    /**
     * Every series from the current request is collected here. The list is cleared before each
     * request and on hide.
     */
    protected final List<TableSeries> points = new ArrayList<>();

    @Override
    protected void onHide() {
        // Dropping graphData makes the next refreshAll fetch again. Clearing the static alert
        // means the next showing falls back to the average graph unless an alert is set again.
        graphData = savedGraphData = null;
        points.clear();
        alert = null;
    }

    @Override
    protected void refreshAll() {
        if (this.graphData != null) {
            drawGraph();
        } else if (alert != null) {
            String title = "";

            // A lockout code wins over a blocked category. With neither, the title part stays
            // empty.
            if (alert.getCode() != null) {
                title = StatusMessages.lockoutMessage(alert.getCode(), alert.getRawCode());
            } else if (alert.getCategory() != null) {
                title = StatusMessages.blockedMessage(alert.getCategory(), alert.getRawCode());
            }

            // The timestamp is in seconds, so 90 becomes 90000 ms. The long literal keeps the
            // product in long arithmetic.
            Date date = new Date(alert.getTimestamp() * 1000L);
            this.titleView.setText(String.format(Strings.getString(R.string.view_graph_alert_title), title, this.dateFormat.format(date), this.timeFormat.format(date)));
            if (this.boilerController != null) {
                BoilerTag boilerTag = this.boilerController.getInfo();
                if (boilerTag != null) {
                    this.progressDialog.showProgress(Strings.getString(R.string.view_graph_dialog_title), Strings.getString(R.string.view_graph_loading_text));
                    this.points.clear();
                    int index = alert.getIndex();
                    // The info object must also implement ParameterHistory; otherwise the cast
                    // below throws ClassCastException.
                    GraphDataCallback callback = new GraphDataCallback();
                    ((ParameterHistory) boilerTag).getHistory(index, callback);
                }
            }
        } else {
            this.titleView.setText(Strings.getString(R.string.view_graph_avg_title));
            if (this.boilerController != null) {
                BoilerTag boilerTag = this.boilerController.getInfo();
                if (boilerTag != null) {
                    this.progressDialog.showProgress(Strings.getString(R.string.view_graph_dialog_title), Strings.getString(R.string.view_graph_loading_text));
                    this.points.clear();
                    GraphDataCallback callback2 = new GraphDataCallback();
                    ((ParameterHistory) boilerTag).getAverageHistory(120, callback2);
                }
            }
        }
    }

    protected void drawGraph() {
        if (this.graphData != null) {
            // The mode is read from the static alert at draw time, not when the request was made.
            LineGraphView.GraphMode mode = ViewGraphFragment.alert == null ? LineGraphView.GraphMode.AVERAGE : LineGraphView.GraphMode.ALERT;
            this.graphView.setSeries(this.graphData, mode);
            // Applied after setSeries, so the selection captured in onPause() carries over to the new
            // data.
            if (this.savedGraphData != null) {
                this.graphView.updateSeries(this.savedGraphData);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_graph_fragment, container, false);
    }

    @Override
    protected void onStopView() {
    }

    @Override
    protected void onValuesChanged(int[] fields) {
    }

    @Override
    public String toString() {
        return Strings.getString(R.string.view_graph_name);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.graphData != null) {
            // The visible selection is captured only when a graph is loaded, so an earlier saved
            // selection survives a pause without data.
            this.savedGraphData = this.graphView.getVisibleSeries();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Analytics.getInstance().trackScreen(getActivity(), "View Graph", ViewGraphFragment.class);

        this.progressDialog = new AppDialogs(view.getContext());

        this.graphView = (LineGraphView) view.findViewById(R.id.graphView);
        this.titleView = (TextView) view.findViewById(R.id.title);

        // The Handler binds to the Looper of the thread running onViewCreated, so callback work
        // posted to it runs on that UI thread.
        this.handler = new Handler();

        view.getContext();
        // UTC applies when there is no controller or its properties have no calendar.
        TimeZone zone = TimeZone.getTimeZone("UTC");

        if (this.boilerController != null) {
            BoilerParameterLookup axisSource = new BoilerParameterLookup(this.boilerController.getBoilerType());
            this.graphView.setAxisSource(axisSource);
            // The controller's view must be an AylaBoilerProperties. A null calendar keeps UTC.
            Calendar calendar = ((AylaBoilerProperties) this.boilerController.getView()).getCalendar();
            zone = calendar == null ? zone : calendar.getTimeZone();
        }

        // Both formats follow the device's locale and 12/24-hour setting. They are then set to the
        // boiler's zone, so alert titles show boiler-local time.
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(Analytics.getAppContext());
        this.dateFormat = android.text.format.DateFormat.getDateFormat(Analytics.getAppContext());
        this.timeFormat.setTimeZone(zone);
        this.dateFormat.setTimeZone(zone);

        this.graphView.setTimeZone(zone);
    }

    /**
     * A new instance is created per request and handed to the history call, which reports back
     * through onDataReceived.
     */
    public class GraphDataCallback implements BoilerTag.Tag {

        protected GraphDataCallback() {

        }

        /**
         * This may be called off the UI thread; posting moves the dialog and view work onto the
         * handler's thread. On null data an error alert is shown and graphData is left unchanged,
         * so a later refreshAll requests again.
         */
        public void onDataReceived(final TableSeries[] data) {
            handler.post(new Runnable() {

                @Override // java.lang.Runnable
                public void run() {
                    progressDialog.dismissProgressDialog();
                    if (data == null) {
                        progressDialog.showAlert(Strings.getString(R.string.graph_fetch_error_dialog_title), Strings.getString(R.string.graph_fetch_error_dialog_text), null);
                        return;
                    }
                    // The new series are appended to points, which refreshAll cleared before
                    // making the request.
                    Collections.addAll(ViewGraphFragment.this.points, data);
                    ViewGraphFragment.this.graphData = data;
                    ViewGraphFragment.this.drawGraph();
                    ViewGraphFragment.this.graphView.showGraphDialog();
                }
            });
        }
    }
}
