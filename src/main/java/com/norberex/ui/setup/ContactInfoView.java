/*
 * Edits a contact's email, name and phone, plus a cell-phone checkbox, inflated from a layout
 * resource. Every text edit and checkbox change is passed to one ContactInfoChangeListener, so
 * setChangeListener has to be called before any field or check state changes. updateCountryCode
 * normalizes the phone text and labels it with the first matching country; it runs when the phone
 * field loses focus, on an editor action, and from setPhone. In read-only mode the email is shown
 * in a plain TextView instead of the editable field.
 */
package com.norberex.ui.setup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

import app.log.AppDialogs;
import app.log.Country;
import common.scale.ScaleUtil;

import java.util.Locale;

public class ContactInfoView extends LinearLayout {

    /**
     * Shows the SMS alert when the user checks the cell box by touch.
     */
    private final AppDialogs dialogHelper;
    private final EditText emailField;
    private final EditText nameField;
    private final EditText phoneField;
    private final TextView countryCodeView;
    private final CheckBox cellCheckBox;
    private final TextView emailReadOnlyView;
    /**
     * Called by every field watcher and by the checkbox listener; set it before any setter below
     * runs.
     */
    private ContactInfoChangeListener changeListener;
    /**
     * Only stored here and returned by isReadOnly; the getters read the fields in either mode.
     */
    private boolean readOnly;

    public ContactInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Context ctx = context;
        dialogHelper = new AppDialogs(ctx);
        inflate(ctx, R.layout.contact_info_view, this);

        emailField = (EditText) findViewById(R.id.email);
        nameField = (EditText) findViewById(R.id.name);
        phoneField = (EditText) findViewById(R.id.phone);
        countryCodeView = (TextView) findViewById(R.id.countryCode);
        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any IME action except none validates the number. Returning false lets the
                // default action, such as moving focus, still run.
                if (i != EditorInfo.IME_ACTION_NONE) {
                    updateCountryCode();
                }
                return false;
            }
        });
        phoneField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is false when focus leaves the phone field, so the number is checked once
                // typing ends rather than on every keystroke.
                if (!b) {
                    updateCountryCode();
                }
            }
        });

        cellCheckBox = (CheckBox) findViewById(R.id.cell);
        emailReadOnlyView = (TextView) findViewById(R.id.emailReadOnly);

        emailField.addTextChangedListener(new FieldTextWatcher(emailField));
        nameField.addTextChangedListener(new FieldTextWatcher(nameField));
        phoneField.addTextChangedListener(new FieldTextWatcher(phoneField));

        // cellCheckListener is a field initializer, which Java runs after super and before this
        // constructor body, so it is already non-null here.
        cellCheckBox.setOnCheckedChangeListener(cellCheckListener);
    }

    public void setEmail(String email) {
        // Null becomes empty text, and the editable field and the read-only label are kept in
        // step.
        if (email == null) {email = "";}
        emailField.setText(email);
        emailReadOnlyView.setText(email);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        emailField.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        emailReadOnlyView.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        // INVISIBLE hides these views but keeps their space; only the email swaps between field
        // and label using GONE.
        nameField.setVisibility(readOnly ? View.VISIBLE : View.INVISIBLE);
        phoneField.setVisibility(readOnly ? View.VISIBLE : View.INVISIBLE);
        countryCodeView.setVisibility(readOnly ? View.VISIBLE : View.INVISIBLE);
        cellCheckBox.setVisibility(readOnly ? View.VISIBLE : View.INVISIBLE);
        // Switching to editable clears both email views, so an email must be set again after
        // setReadOnly(false).
        if (!readOnly) {
            emailField.setText("");
            emailReadOnlyView.setText("");
        }
    }

    private void updateCountryCode() {
        final String phoneText = ScaleUtil.getText(phoneField);
        // Empty text clears the country label but leaves its last color.
        if (phoneText.isEmpty()) {
            countryCodeView.setText("");
            return;
        }
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // the first country for which the number is valid wins
        for (final Country country : Country.COUNTRIES) {
            // parse reads the text with this region as the default. A NumberParseException for one
            // region just moves on to the next.
            try {
                final Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phoneText, country.getCode());
                if (phoneUtil.isValidNumberForRegion(phoneNumber, country.getCode())) {
                    final int countryCode = phoneUtil.getCountryCodeForRegion(country.getCode());
                    final String nationalFormat = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    // Replacing the text with the national format fires the phone field's watcher,
                    // so the change listener also hears about the reformat.
                    phoneField.setText(nationalFormat);
                    // For a region whose calling code is 44 the label reads "<country name>
                    // (+44)".
                    countryCodeView.setText(String.format(
                            Locale.getDefault(),
                            "%s (+%d)",
                            country.getName(),
                            countryCode
                    ));
                    countryCodeView.setTextColor(
                            ContextCompat.getColor(getContext(), R.color.setup_notify_phone_valid)
                    );
                    return;
                }
            } catch (final NumberParseException ignored) {}
        }
        // Reached only when no region parsed the text into a number valid for that region.
        countryCodeView.setText(Strings.getString(R.string.setup_service_invalid_phone));
        countryCodeView.setTextColor(
                ContextCompat.getColor(getContext(), R.color.setup_notify_phone_invalid)
        );
    }

    public void setPhone(String phone) {
        if (phone == null) {phone = "";}
        // Clearing and then setting fires the text watcher twice, and updateCountryCode may fire
        // it once more when it reformats.
        phoneField.setText("");
        phoneField.setText(phone);
        updateCountryCode();
    }

    public void setName(String name) {
        if (name == null) {name = "";}
        nameField.setText(name);
    }

    public void setCellChecked(boolean checked) {
        cellCheckBox.setChecked(checked);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getEmail() {
        return emailField.getText().toString();
    }

    public String getName() {
        return nameField.getText().toString();
    }

    public String getPhone() {
        // Strips every non-digit, so "(555) 123-4567" comes back as "5551234567"; the country
        // calling code is not included.
        return phoneField.getText().toString().replaceAll("[^0-9]", "");
    }

    public boolean isCellChecked() {
        return cellCheckBox.isChecked();
    }

    public void setChangeListener(ContactInfoChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface ContactInfoChangeListener {
        void onContactInfoChanged(ContactInfoView contactInfoView);
    }

    private class FieldTextWatcher implements TextWatcher {

        final EditText editText;

        FieldTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Each watcher is built with one of these three fields, so every edit to them reaches
            // the listener.
            if (editText.equals(nameField) ||
                    editText.equals(phoneField) ||
                    editText.equals(emailField)) {
                changeListener.onContactInfoChanged(ContactInfoView.this);
            }
        }
    }

    private final CompoundButton.OnCheckedChangeListener cellCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
            if (cb.equals(cellCheckBox)) {
                // Notifies on every change, including programmatic setCellChecked calls.
                changeListener.onContactInfoChanged(ContactInfoView.this);
                // isPressed is true only while the user is touching the box, so
                // setCellChecked(true) notifies without showing the SMS dialog.
                if (isChecked && cellCheckBox.isPressed()) {
                    dialogHelper.showAlert(
                            Strings.getString(R.string.setup_service_sms_dialog_title),
                            Strings.getString(R.string.setup_service_sms_dialog_message),
                            null
                    );
                }
            }
        }
    };
}
