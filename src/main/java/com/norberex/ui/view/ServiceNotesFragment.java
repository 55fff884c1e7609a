/*
 * Lists the service notes stored for the boiler and lets the user add a new one. refreshAll
 * formats each stored log entry as author, text, time and date, using the boiler's time zone when
 * its calendar is known. Tapping save hides the keyboard, builds a log entry stamped with the
 * current time and the signed-in user's name, hands it to the controller, clears the input and
 * redraws the list. The save button is enabled only while the input holds non-blank text.
 */
package com.norberex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.BoundedLog;
import com.norberex.boiler.LogEntry;
import com.norberex.serf.R;
import com.norberex.serf.core.SerfApplication;
import com.norberex.ui.Strings;

import common.display.util.ViewUtil;
import shared.lib.util.device.Analytics;
import common.scale.ScaleUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Allow the user to add service notes
 */
public class ServiceNotesFragment extends BaseViewFragment implements View.OnClickListener
{
    /**
     * Captured in onViewCreated and used by onClick to find the focused window when hiding the
     * keyboard.
     */
    private Activity activity;
    private TextView pastNotesView;
    private EditText notesEntry;
    private Button saveButton;

    private InputMethodManager inputMethodManager;

    @Override
    protected void refreshAll()
    {
        String pastNotes = "";
        if (boilerDevice != null)
        {
            // Both formats follow the device's locale settings and are then moved to the boiler's
            // time zone, so times match the boiler's clock.
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(Analytics.getAppContext());
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Analytics.getAppContext());
            AylaBoilerProperties properties = (AylaBoilerProperties)boilerController.getView();
            Calendar boilerTime = properties.getCalendar();
            // When the boiler reports no calendar, the formats keep the device's default time
            // zone.
            if (boilerTime != null)
            {
                TimeZone timeZone = boilerTime.getTimeZone();
                dateFormat.setTimeZone(timeZone);
                timeFormat.setTimeZone(timeZone);
            }

            StringBuilder notesContent = new StringBuilder();
            BoundedLog notesLog = boilerController.getPreferences();
            if (notesLog != null)
            {
                for (int i = 0; i < notesLog.size(); ++i)
                {
                    // A null entry, or one missing its timestamp, author or text, contributes an
                    // empty line and so is left out of the list.
                    String line = "";
                    LogEntry note = notesLog.getEntry(i);
                    if (note != null)
                    {
                        Long timestamp = note.getTimestamp();
                        String description = note.getKey();
                        String value = note.getValue();
                        if (timestamp != null && description != null && value != null)
                        {
                            // An empty author, as saved when no user name was available, is
                            // replaced by a placeholder label.
                            if (description.length() == 0)
                                description = Strings.getString(R.string.view_servicenotes_no_name);

                            java.util.Date date = new java.util.Date(timestamp);
                            // Each note becomes, for example, "A B: checked (time date)" followed
                            // by a blank line that separates it from the next note.
                            line = String.format("%s: %s (%s %s)\n\n", description, value, timeFormat.format(date), dateFormat.format(date));
                        }
                    }

                    notesContent.append(line);
                }
            }

            pastNotes = notesContent.toString();
        }

        // With no notes, or none printable, a placeholder message is shown instead of blank text.
        if (pastNotes.length() == 0)
            pastNotes = Strings.getString(R.string.view_servicenotes_empty_list);
        pastNotesView.setText(pastNotes);
    }

    @Override
    public void onClick(View v)
    {
        if (v == saveButton)
        {
            // Close the keyboard
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Without a controller or device nothing is saved, though the keyboard has already
            // been hidden.
            if (boilerController != null && boilerDevice != null)
            {
                String notesContent = ScaleUtil.getText(notesEntry);
                if (notesContent.length() > 0)
                {
                    // Author name is built from the signed-in user's first and last name
                    String description = "";
                    // With no signed-in user the author stays empty. A user with neither name part
                    // also gives an empty string.
                    if (SerfApplication.currentUser != null)
                    {
                        ArrayList<String> nameParts = new ArrayList<String>();
                        if (ViewUtil.hasText(SerfApplication.currentUser.getFirstname()))
                            nameParts.add(SerfApplication.currentUser.getFirstname().trim());
                        if (ViewUtil.hasText(SerfApplication.currentUser.getLastname()))
                            nameParts.add(SerfApplication.currentUser.getLastname().trim());
                        // Only trimmed, non-blank parts are joined, so a first name alone gives
                        // just that name with no stray space.
                        description = TextUtils.join(" ", nameParts);
                    }

                    // The note is stamped with the device's current time in milliseconds, not the
                    // boiler's clock.
                    Date today = new Date();
                    LogEntry note = new LogEntry(today.getTime(), description, notesContent);
                    boilerController.handleEvent(note);

                    Analytics.getInstance().logEvent("Service Note Created");
                    // After the entry is handed over, clearing the input disables the save button
                    // through entryWatcher, and refreshAll rebuilds the list from the controller's
                    // log.
                    notesEntry.setText("");
                    refreshAll();
                }
            }
        }
    }

    @Override
    protected void onStopView()
    {
    }

    @Override
    public String toString()
    {
        return Strings.getString(R.string.view_servicenotes_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.view_service_notes_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Analytics.getInstance().trackScreen(getActivity(), "View Service Notes", ServiceNotesFragment.class);

        notesEntry = (EditText)view.findViewById(R.id.notesEntry);
        pastNotesView = (TextView)view.findViewById(R.id.pastNotes);

        saveButton = (Button)view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        // Starts disabled because the input is empty; entryWatcher enables it once text is typed.
        saveButton.setEnabled(false);

        notesEntry.addTextChangedListener(entryWatcher);

        activity = getActivity();
        inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onValuesChanged(int[] propertyIds)
    {
        // Each matching id in a batch triggers a full refresh; every other id is ignored.
        for (int id : propertyIds)
            if (id == 461)
                refreshAll();
    }

    private TextWatcher entryWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable editable)
        {
            // Trimming means spaces or newlines alone keep the button disabled.
            String entry = editable.toString().trim();
            saveButton.setEnabled(entry.length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };

}
