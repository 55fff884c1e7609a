package com.norberex.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberex.boiler.Event;
import com.norberex.boiler.FaultCode;
import com.norberex.serf.R;
import com.norberex.ui.StatusMessages;

import java.text.DateFormat;
import java.util.Date;

/**
 * A custom view for use within a list view. This class displays information
 * about an event and allows the user to click a button to view the graph for
 * the same event.
 */
public class EventListItemView extends LinearLayout {
    public static interface EventClickListener {
        /**
         * Event callback when the "View Graph" button is clicked.
         * 
         * @param event The event whose graph was clicked.
         */
        void onClickEvent(Event event);
    }

    private final EventClickListener clickListener;

    private final TextView dateTimeView;
    private final TextView descriptionView;
    private final TextView viewGraphButton;

    private Event event;

    public EventListItemView(final Context context, final EventClickListener clickListener) {
        super(context);

        inflate(context, R.layout.event_list_view_item, this);

        dateTimeView = (TextView) findViewById(R.id.dateTime);
        descriptionView = (TextView) findViewById(R.id.description);
        viewGraphButton = (TextView) findViewById(R.id.viewGraph);

        this.clickListener = clickListener;

        // The listener reads the event field at click time, so a recycled row reports the event
        // that was bound to it last.
        viewGraphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (EventListItemView.this.clickListener != null) {
                    final Event selected = event;
                    if (selected != null) {
                        EventListItemView.this.clickListener.onClickEvent(selected);
                    }
                }
            }
        });
    }

    /**
     * Binds an event to this view and updates the UI.
     * 
     * @param dateFormat The date format to use.
     * @param timeFormat The time format to use.
     * @param event The event to bind to this view.
     * @throws IllegalArgumentException If the date and/or time format are null.
     */
    public void bind(final DateFormat dateFormat, final DateFormat timeFormat, final Event event) {
        if ((dateFormat == null) || (timeFormat == null)) {
            throw new IllegalArgumentException();
        }

        // A null event is stored and makes the button do nothing, but the texts keep what they
        // showed before.
        this.event = event;

        if (event != null) {
            // Timestamps are in seconds. Multiplying by a long keeps the product in long
            // arithmetic.
            final Date date = new Date(event.getTimestamp() * 1000L);
            final String dateTimeStr = String.format("%s %s", dateFormat.format(date), timeFormat.format(date));
            dateTimeView.setText(dateTimeStr);

            // The category (block reason) is checked before the code (fault), so an event carrying
            // both shows the blocked message.
            if (event.getCategory() != null) {
                final String blockedMsg = StatusMessages.blockedMessage(event.getCategory(), event.getRawCode());
                descriptionView.setText(blockedMsg);
            } else if (event.getCode() != null) {
                final String lockoutMsg = StatusMessages
                        .lockoutMessage(event.getCode(), event.getRawCode());
                descriptionView.setText(lockoutMsg);
            } else {
                // Neither a code nor a category: report an unknown fault.
                final String lockoutMsg = StatusMessages.lockoutMessage(FaultCode.UNKNOWN,
                        event.getRawCode());
                descriptionView.setText(lockoutMsg);
            }
        }
    }
}
