/*
 * Builds a list of boiler events from AylaBoilerProperties and drops null entries and those with
 * raw code 0. An inner adapter shows at most 20 rows and reuses EventListItemView rows. The
 * constructor fixes the date and time formats and the alternating row colors. setData replaces the
 * list and tells the adapter to redraw, and each row forwards clicks to the listener given to the
 * constructor.
 */
package com.norberex.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.Event;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A view listing the most recent events of the boiler. Each row offers a
 * button to show the graph for its event.
 */
public class EventHistoryView extends LinearLayout {
    /**
     * Row backgrounds: even positions use the light color and odd ones the dark.
     */
    private final int lightLineColor;
    private final int darkLineColor;

    private final DateFormat dateFormat;
    private final DateFormat timeFormat;

    /**
     * Shared with the adapter, which reads it on each call; setData replaces its contents in
     * place.
     */
    private final List<Event> events;
    private final EventAdapter adapter;

    private final EventListItemView.EventClickListener listener;

    public EventHistoryView(final Context context, final EventListItemView.EventClickListener listener, final BoilerController boilerController) {
        super(context);

        inflate(context, R.layout.view_event_history_view, this);

        // UTC is the fallback when there is no controller; otherwise the time zone of the boiler's
        // calendar is used.
        TimeZone timezone = TimeZone.getTimeZone("UTC");
        if (boilerController != null)
            timezone = ((AylaBoilerProperties) boilerController.getView()).getCalendar().getTimeZone();

        final boolean use24Hour = android.text.format.DateFormat.is24HourFormat(context);
        // The 24-hour or 12-hour pattern follows the system setting, and zz appends the zone name.
        timeFormat = use24Hour ? new SimpleDateFormat("HH:mm zz", Locale.getDefault())
                : new SimpleDateFormat("hh:mm a zz", Locale.getDefault());

        dateFormat = android.text.format.DateFormat.getDateFormat(context);

        // Both formats share one zone, so the date and time parts of a row agree.
        timeFormat.setTimeZone(timezone);
        dateFormat.setTimeZone(timezone);

        lightLineColor = context.getResources().getColor(R.color.table_line_light);
        darkLineColor = context.getResources().getColor(R.color.table_line_dark);

        final ListView listView = (ListView) findViewById(R.id.eventListView);

        events = new ArrayList<Event>();
        adapter = new EventAdapter();

        listView.setAdapter(adapter);

        this.listener = listener;
    }

    /**
     * Pushes data to the event list view.
     * 
     * @param boilerProps The boiler properties holding the event list.
     */
    public void setData(final Disposable boilerProps) {
        // A null properties object or a null event array returns early and leaves the previous
        // list on screen.
        if (boilerProps == null)
            return;

        final Event[] _events = ((AylaBoilerProperties) boilerProps).getEvents();
        if (_events == null)
            return;

        events.clear();

        // Null entries and events with a raw code of 0 are dropped.
        for (final Event event : _events)
            if ((event != null) && (event.getRawCode() != 0))
                events.add(event);

        // Without this the ListView keeps its old count and rows.
        adapter.notifyDataSetChanged();
    }

    private class EventAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the list at 20 rows: with 25 kept events only the first 20, in array order, are
            // shown.
            return (events.size() < 20) ? events.size() : 20;
        }

        @Override
        public Object getItem(final int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row id comes from the event's own index, not its position.
            return events.get(position).getIndex();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            EventListItemView item;

            // Reuses the recycled row when one is given; bind then overwrites its text with this
            // position's event.
            if (convertView == null) {
                item = new EventListItemView(getContext(), listener);
            } else {
                item = (EventListItemView) convertView;
            }

            item.bind(dateFormat, timeFormat, events.get(position));
            item.setBackgroundColor((position % 2 == 0) ? lightLineColor : darkLineColor);

            return item;
        }
    }
}
