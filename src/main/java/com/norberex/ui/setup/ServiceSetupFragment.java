package com.norberex.ui.setup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.norberex.ayla.ShareManager;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.Contact;
import com.norberex.boiler.Labeled;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

import app.limits.RangeProvider;
import shared.lib.util.device.Analytics;
import app.log.AppDialogs;
import app.log.Country;
import common.scale.ScaleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Setup page for the service notification limits (hours, months, cycles) and the maintainer
 * contact. The presenter is chosen from the device's share grant.
 */
public class ServiceSetupFragment extends BaseSetupFragment {

    public interface ServicePresenter {
        void setCompletionCallback(Runnable callback);
        View createView(LayoutInflater inflater, ViewGroup parent);

        List<Labeled> getItems();
        void load();

        void save();

        void onValuesChanged(int[] valueIds);   // Receive a list of changed values
        void bindView(View createdView);        // Bind any innards after the view is created
    }


    /**
     * False while fields are filled in code, so the text watchers do not mark ids as changed.
     */
    private boolean listening;
    private EditText phoneField;
    private EditText nameField;
    private EditText hoursField;
    private EditText monthsField;
    private EditText cyclesField;
    private Runnable completionCallback;

    private AppDialogs loader;
    private ServicePresenter presenter;
    private RangeProvider.Range hoursRange;
    private RangeProvider.Range monthsRange;
    private RangeProvider.Range cyclesRange;

    /**
     * Formats the phone entry to look nice.
     */
    private void formatPhone() {
        // An empty field is left alone. Countries are tried in Country.COUNTRIES order, and the
        // first region where the number is valid wins. If none match, the text stays as typed.
        final String phone = ScaleUtil.getText(phoneField);

        if (phone.isEmpty()) {
            return;
        }

        PhoneNumberUtil util = PhoneNumberUtil.getInstance();

        for (Country country : Country.COUNTRIES) {

            try {
                Phonenumber.PhoneNumber parsed = util.parse(phone, country.getCode());

                if (util.isValidNumberForRegion(parsed, country.getCode())) {
                    final String formatted = util
                            .format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    // This setText fires PhoneWatcher, which re-checks id 403 when listening is
                    // true.
                    phoneField.setText(formatted);

                    break;
                }
            } catch (NumberParseException e) {
                // Don't really care - see if it matches something else then!
            }
        }
    }

    /**
     * @return Get the value of the months-between-service field
     */
    private Integer getMonths() {
        // Empty or non-numeric text, including digits too large for an int, counts as 0 and is
        // then clamped. With a range of 1 to 24, "30" gives 24 and "" gives 1.
        Integer monthsValue = 0;

        try {
            monthsValue = Integer.parseInt(monthsField.getText().toString());
        } catch (NumberFormatException nfe) {
            // Not a number; fall back to zero
        }

        return Math.max(Math.min(monthsValue, monthsRange.getMax().intValue()), monthsRange.getMin().intValue());
    }

    /**
     * @return Get the value of the cycles-between-service field
     */
    private Integer getCycles() {
        Integer cyclesValue = 0;

        try {
            cyclesValue = Integer.parseInt(cyclesField.getText().toString());
        } catch (NumberFormatException nfe) {
            // Not a number; fall back to zero
        }

        return Math.max(Math.min(cyclesValue, cyclesRange.getMax().intValue()), cyclesRange.getMin().intValue());
    }

    /**
     * @return Get the value of the hours-between-service field
     */
    private Integer getHours() {
        Integer hoursValue = 0;
        try {
            hoursValue = Integer.parseInt(hoursField.getText().toString());
        } catch (NumberFormatException nfe) {
            // Not a number; fall back to zero
        }

        return Math.max(Math.min(hoursValue, hoursRange.getMax().intValue()), hoursRange.getMin().intValue());

    }

    /**
     * A part of the initialization matters to do with the service contact info
     */
    private void refreshContact() {
        // A null contact clears both fields. A present contact's phone is formatted after it is
        // set.
        Contact contact = getPrimaryStore().getMaintainerContact();

        if (contact != null) {
            nameField.setText(contact.getValue());
            phoneField.setText(contact.getTag().getText());
            formatPhone();
        } else {
            nameField.setText("");
            phoneField.setText("");
        }
    }

    /**
     * Required override - UI settings should be saved on pause
     */
    @Override
    protected void onPauseSetup() {
        // The limits are stored through the getters, so they are already clamped to their ranges.
        ActiveIdSet idSet = getPrimaryStore();

        if (idSet != null) {
            idSet.setServiceNotificationMonths(getMonths());
            idSet.setServiceNotificationHours(getHours());
            idSet.setServiceNotificationCycles(getCycles());

            // Only digits are stored, e.g. "(12) 345-6" becomes "123456".
            String serviceNumber = phoneField.getText().toString().replaceAll("[^0-9]", "").trim();
            Contact contact = new Contact(
                    null,
                    nameField.getText().toString(),
                    new Contact.Tag(serviceNumber, false)
            );

            idSet.setMaintainerContact(contact);
        }

        // The presenter saves even when there is no primary store.
        presenter.save();
    }

    /**
     * Required override - synch UI with setup on resume
     */
    @Override
    protected void onResumeSetup() {
        // Listening stays off while stored values are copied into the fields. Null values leave a
        // field unchanged.
        listening = false;

        ActiveIdSet idSet = getPrimaryStore();

        if (idSet != null) {
            Integer serviceLimitMonths = idSet.getServiceNotificationMonths();
            Integer serviceLimitHours = idSet.getServiceNotificationHours();
            Integer serviceLimitCycles = idSet.getServiceNotificationCycles();

            if (serviceLimitMonths != null) {
                monthsField
                        .setText(String.format(Locale.getDefault(), "%d", serviceLimitMonths));
            }

            if (serviceLimitHours != null) {
                hoursField
                        .setText(String.format(Locale.getDefault(), "%d", serviceLimitHours));
            }

            if (serviceLimitCycles != null) {
                cyclesField
                        .setText(String.format(Locale.getDefault(), "%d", serviceLimitCycles));
            }

            refreshContact();
            presenter.load();
        }

        listening = true;
    }

    /**
     * Clears the presenter's items
     */
    public void clearItems() {
        if (presenter != null) {
            List<Labeled> items = presenter.getItems();

            if (items != null) {
                items.clear();
            }
        }
    }

    /**
     * Get the items from the presenter
     * @return The presenter's list of items
     */
    public List<Labeled> getItems() {
        // Without a presenter this returns a fresh empty list, so changes to it are not kept.
        return  (presenter == null) ? new ArrayList<>() : presenter.getItems();
    }

    /**
     * @return The title of the fragment
     */
    @Override
    public String toString() {
        return Strings.getString(R.string.setup_service_title);
    }

    public static ServiceSetupFragment newInstance(Runnable completionCallback) {
        ServiceSetupFragment result = new ServiceSetupFragment();
        result.completionCallback = completionCallback;
        return result;
    }

    /**
     * Look at the current site permissions and produce a view set.
     * @param inflater A layout inflater
     * @param parent The display constraints of the view
     * @param savedInstanceState any serialized values
     * @return The created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // If there is any doubt, just give them this page ...
        if (device != null && device.getStatus() != null) {

            // Without a grant the site manager presenter is used. A missing device or status also
            // falls back to it.
            if (((ShareManager) device.getStatus()).hasNoGrant()) {
                presenter = new SiteManagerSetupFragment(device, getPrimaryStore(),
                        getSecondaryStore());
            } else {
                presenter = new ServicePersonnelPresenter(device, getPrimaryStore(),
                        getSecondaryStore());
            }
        } else {
            presenter = new SiteManagerSetupFragment(device, getPrimaryStore(), getSecondaryStore());
        }

        presenter.setCompletionCallback(completionCallback);
        return presenter.createView(inflater, parent);
    }

    /**
     * Attach UI handlers for controls after the view has been created
     * @param view The created view
     * @param savedInstanceState any serialized values
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Analytics.getInstance().trackScreen(getActivity(),
                "Setup Service Notification",
                ServiceSetupFragment.class
        );

        // Listening stays off until onResumeSetup has filled the fields.
        listening = false;

        if (loader == null) {
            loader = new AppDialogs(view.getContext());
        }

        hoursField = view.findViewById(R.id.hoursEntry);
        monthsField = view.findViewById(R.id.monthsEntry);
        cyclesField = view.findViewById(R.id.cyclesEntry);
        nameField = view.findViewById(R.id.maintainerName);
        phoneField = view.findViewById(R.id.maintainerPhone);

        phoneField.setSelection(0);

        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**
             * Called when an action is being performed.
             *
             * @param v        The view that was clicked.
             * @param actionId Identifier of the action.  This will be either the
             *                 identifier you supplied, or {@link EditorInfo#IME_NULL
             *                 EditorInfo.IME_NULL} if being called due to the enter key
             *                 being pressed.
             * @param event    If triggered by an enter key, this is the event;
             *                 otherwise, this is null.
             * @return Return true if you have consumed the action, else false.
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any IME action except NONE formats the number. Returning false lets the default
                // action still run.
                if (actionId != EditorInfo.IME_ACTION_NONE) {
                    formatPhone();
                }

                return false;
            }
        });

        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    formatPhone();
                }
            }
        });

        // Both fields make up the maintainer contact, id 403, so both re-check it.
        nameField.addTextChangedListener(new PhoneWatcher(nameField));
        phoneField.addTextChangedListener(new PhoneWatcher(phoneField));

        // Ids match the activate calls below: 147 is hours, 146 is cycles and 148 is months. The
        // watchers use 0 as the lower bound, not the range minimum. The getters clamp to the
        // minimum when the value is read.
        hoursRange = getRangeFor(147);
        hoursField.addTextChangedListener(new RangeWatcher(0, hoursRange.getMax().intValue(), hoursField));
        cyclesRange = getRangeFor(146);
        cyclesField.addTextChangedListener(new RangeWatcher(0, cyclesRange.getMax().intValue(), cyclesField));
        monthsRange = getRangeFor(148);
        monthsField.addTextChangedListener(new RangeWatcher(0, monthsRange.getMax().intValue(), monthsField));

        presenter.bindView(view);
    }

    /**
     * Registered events should be forwarded to the presenter
     * @param eventIds The event value ID
     * @param value The incoming value
     */
    @Override
    protected void onEvents(int[] eventIds, Disposable value) {
        // Ids 403 and 570 reload the contact fields. If listening is on, those setText calls go
        // through PhoneWatcher. Every id is then passed on to the presenter.
        for (int id : eventIds) {
            switch (id) {
                case 403:
                case 570:
                    refreshContact();
                    break;
            }
        }

        presenter.onValuesChanged(eventIds);
    }

    /**
     * Watch for changes in this fragment's fields
     */
    private class RangeWatcher implements TextWatcher {
        private final int minValue;
        private final int maxValue;
        private final EditText field;


        /**
         * @param min The minimum value of the range
         * @param max The maximum value of the range
         * @param field The value being monitored
         */
        RangeWatcher(int min, int max, EditText field) {
            minValue = min;
            maxValue = max;
            this.field = field;
        }

        /**
         * Not relevant for this application
         * @param s ignored
         * @param start ignored
         * @param count ignored
         * @param after ignored
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Not relevant for this application
         * @param s ignored
         * @param start ignored
         * @param before ignored
         * @param count ignored
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Watch for out-of-range values to be entered into this value
         * @param s ignored
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is allowed while typing and marks nothing as changed.
            String fieldText = field.getText().toString();

            if (fieldText.length() == 0) {
                return;
            }

            String min = String.format(Locale.getDefault(),"%d", minValue);
            String max = String.format(Locale.getDefault(),"%d", maxValue);

            try {
                int intVal = Integer.parseInt(fieldText);

                // Calling setText here runs this watcher again. The second pass sees an in-range
                // value and changes nothing, e.g. with a max of 24, "30" becomes "24".
                if (intVal < minValue) {
                    field.setText(min);

                    field.setSelection(field.getText().length());
                } else if (intVal > maxValue) {
                    field.setText(max);
                    field.setSelection(field.getText().length());
                }
            } catch (NumberFormatException nfe) {
                // Not a number; reset to the minimum
                field.setText(min);
            }

            // Only mark as changed while listening
            if (device != null && listening) {
                ActiveIdSet store = getPrimaryStore();
                Disposable target = device.getView();

                // The clamped field value is compared with the device value. A difference
                // activates the id so it is sent on Submit, and a match releases it. A null device
                // value never matches.
                if (field.equals(monthsField)) {
                    Integer value = getMonths();

                    // Monitor for changes to make sure we send the command on Submit
                    if (!value.equals(((AylaBoilerProperties) target).getServiceNotificationMonths())) {
                        store.activate(148);
                    } else {
                        store.release(148);
                    }
                } else if (field.equals(hoursField)) {
                    Integer value = getHours();

                    // Monitor for changes to make sure we send the command on Submit
                    if (!value.equals(((AylaBoilerProperties) target).getServiceNotificationHours())) {
                        store.activate(147);
                    } else {
                        store.release(147);
                    }
                } else if (field.equals(cyclesField)) {
                    Integer value = getCycles();

                    if (!value.equals(((AylaBoilerProperties) target).getServiceNotificationCycles())) {
                        store.activate(146);
                    } else {
                        store.release(146);
                    }
                }
            }
        }
    }

    /**
     * Watch for changes to the contact info fields
     */
    private class PhoneWatcher implements TextWatcher {
        final EditText editText;

        /**
         * @param field The contact field being monitored
         */
        PhoneWatcher(EditText field) {
            editText = field;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only mark as changed while listening
            if (device != null && listening) {
                // The contact is built the same way onPauseSetup builds it, with digits only for
                // the phone, so the comparison matches what would be saved.
                if (editText.equals(nameField) || editText.equals(phoneField)) {
                    ActiveIdSet store = getPrimaryStore();
                    Disposable target = device.getView();
                    String serviceNumber = phoneField.getText().toString()
                            .replaceAll("[^0-9]","").trim();

                    Contact inProgress = new Contact(
                            null,
                            ScaleUtil.getText(nameField),
                            new Contact.Tag(serviceNumber, false)
                    );

                    // Monitor for changes to make sure we send the command on Submit
                    if (!inProgress.equals(((AylaBoilerProperties) target).getMaintainerContact())) {
                        store.activate(403);
                    } else {
                        store.release(403);
                    }
                }
            }
        }
    }
}
