/*
 * A dialog that shows the output size and condensing flag of a cascade leader and seven members,
 * taken from the boiler pump measurements in an ActiveIdSet. A row whose measurement is null or
 * not flagged is disabled and blanked; the others show the value and checkbox state. Editing is
 * allowed only when the boiler model supports CASCADE_MEMBER_SIZE_SETABLE, and otherwise the
 * cancel button is hidden and save just closes. A text watcher and a focus listener revalidate a
 * row as it is edited, turning its text red above 5000 or on unparsable input. Save validates
 * every row, and only if all pass writes sizes into config and activates or releases each row's id
 * by comparing it with the boiler's reported output.
 */
package com.norberex.ui.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.Measurement;
import com.norberex.boiler.N.settings.BoilerParameter;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import shared.lib.util.device.Analytics;

import java.util.Locale;

public class CascadeMemberSizeDialog extends Dialog implements View.OnClickListener{

    private final BoilerController cascade;
    /**
     * Decided once in the constructor from the boiler model; stays false when the controller is
     * null, which makes the dialog read-only.
     */
    private boolean sizeEditable;

    /**
     * Fixed length of eight, so every loop in this class assumes indexes 0 to 7.
     */
    private final MemberRow[] memberRows;
    private final Button cancelButton;
    private final Button saveButton;

    private final ActiveIdSet config;

    private final BoilerController.StateListener cascadeListener = new BoilerController.StateListener(){
        @Override
        public void onConnected()
        {

        }

        @Override
        public void onEvents(int[] events){
            // Any listed event reloads all eight rows from config, overwriting text the user is
            // typing.
            for(int event : events){
                switch(event){
                    case 117:
                    case 118:
                    case 119:
                    case 120:
                    case 121:
                    case 122:
                    case 123:
                    case 124:
                    case 540:
                    case 541:
                    case 542:
                    case 543:
                    case 544:
                    case 545:
                    case 546:
                    case 547:
                    case 548:
                    case 549:
                    case 550:
                    case 551:
                    case 552:
                    case 553:
                    case 554:
                        loadSizes();
                }
            }
        }

        @Override
        public void onError(ErrorCode code)
        {

        }

        @Override
        public void onDisconnected()
        {

        }
    };

    /**
     * Groups the four views of one row so binding and validation can treat the leader and members
     * alike.
     */
    private class MemberRow{
        public TextView label;

        public EditText sizeInput;

        public TextView unitsLabel;

        public CheckBox condensingCheck;
    }

    /**
     * Each watcher keeps its own EditText and finds the owning row by identity, because
     * afterTextChanged gets only the text, not the view.
     */
    private class SizeTextWatcher implements TextWatcher{
        private final EditText editText;

        SizeTextWatcher(EditText editText)
        {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            for(MemberRow memberRow : memberRows){
                if(memberRow.sizeInput == editText){
                    // Passing true skips the numeric check while the field has focus, so a partly
                    // typed number is painted black rather than red; the full check runs once
                    // focus leaves.
                    validateRow(memberRow, true);
                    break;
                }
            }
        }
    }

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener(){

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // On focus loss the field is no longer focused, so the same call now performs the full
            // 5000 limit check.
            for(MemberRow memberRow : memberRows){
                if(memberRow.sizeInput == v){
                    validateRow(memberRow, true);
                    break;
                }
            }
        }
    };

    CascadeMemberSizeDialog(Context context, final BoilerController cascade, ActiveIdSet config){
        super(context);
        Analytics.getInstance().trackScreen(getOwnerActivity(), "Setup Cascade Member Size Dialog", CascadeMemberSizeDialog.class);
        this.cascade = cascade;
        this.config = config;
        sizeEditable = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setup_cascade_member_size_dialog);
        if(getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if(cascade != null){
            cascade.addListener(cascadeListener);

            // Only the model's support for the parameter decides editability, and it is read once
            // here; later model changes are not reflected.
            sizeEditable = cascade.getBoilerType().supports(BoilerParameter.CASCADE_MEMBER_SIZE_SETABLE);
        }

        // Row 0 is the leader, rows 1-7 are the members
        memberRows = new MemberRow[8];

        memberRows[0] = new MemberRow();
        memberRows[0].label = findViewById(R.id.leaderSizeLabel);
        memberRows[0].sizeInput = findViewById(R.id.leaderSize);
        memberRows[0].unitsLabel = findViewById(R.id.leaderUnits);
        memberRows[0].condensingCheck = findViewById(R.id.leaderCondensing);

        memberRows[1] = new MemberRow();
        memberRows[1].label = findViewById(R.id.member1SizeLabel);
        memberRows[1].sizeInput = findViewById(R.id.member1Size);
        memberRows[1].unitsLabel = findViewById(R.id.member1Units);
        memberRows[1].condensingCheck = findViewById(R.id.member1Condensing);

        memberRows[2] = new MemberRow();
        memberRows[2].label = findViewById(R.id.member2SizeLabel);
        memberRows[2].sizeInput = findViewById(R.id.member2Size);
        memberRows[2].unitsLabel = findViewById(R.id.member2Units);
        memberRows[2].condensingCheck = findViewById(R.id.member2Condensing);

        memberRows[3] = new MemberRow();
        memberRows[3].label = findViewById(R.id.member3SizeLabel);
        memberRows[3].sizeInput = findViewById(R.id.member3Size);
        memberRows[3].unitsLabel = findViewById(R.id.member3Units);
        memberRows[3].condensingCheck = findViewById(R.id.member3Condensing);

        memberRows[4] = new MemberRow();
        memberRows[4].label = findViewById(R.id.member4SizeLabel);
        memberRows[4].sizeInput = findViewById(R.id.member4Size);
        memberRows[4].unitsLabel = findViewById(R.id.member4Units);
        memberRows[4].condensingCheck = findViewById(R.id.member4Condensing);

        memberRows[5] = new MemberRow();
        memberRows[5].label = findViewById(R.id.member5SizeLabel);
        memberRows[5].sizeInput = findViewById(R.id.member5Size);
        memberRows[5].unitsLabel = findViewById(R.id.member5Units);
        memberRows[5].condensingCheck = findViewById(R.id.member5Condensing);

        memberRows[6] = new MemberRow();
        memberRows[6].label = findViewById(R.id.member6SizeLabel);
        memberRows[6].sizeInput = findViewById(R.id.member6Size);
        memberRows[6].unitsLabel = findViewById(R.id.member6Units);
        memberRows[6].condensingCheck = findViewById(R.id.member6Condensing);

        memberRows[7] = new MemberRow();
        memberRows[7].label = findViewById(R.id.member7SizeLabel);
        memberRows[7].sizeInput = findViewById(R.id.member7Size);
        memberRows[7].unitsLabel = findViewById(R.id.member7Units);
        memberRows[7].condensingCheck = findViewById(R.id.member7Condensing);

        cancelButton = findViewById(R.id.cancelButton);
        // With editing disabled, only save remains visible and it acts as a close button.
        if(!sizeEditable)
            cancelButton.setVisibility(View.GONE);
        saveButton = findViewById(R.id.saveButton);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Sets a default focusability; bindRow then overrides it per row, turning focus off for
        // absent rows even when editing is allowed.
        for(MemberRow memberRow : memberRows){
            memberRow.sizeInput.setFocusable(sizeEditable);
            memberRow.sizeInput.setOnFocusChangeListener(focusListener);
            memberRow.sizeInput.addTextChangedListener(new SizeTextWatcher(memberRow.sizeInput));

            memberRow.condensingCheck.setEnabled(sizeEditable);
        }

        // The text watchers are already attached, so each setText inside bindRow triggers
        // validateRow; absent rows are disabled before their text is cleared and so return valid
        // at once.
        loadSizes();

        setOnDismissListener(new OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog){
                if(cascade != null)
                    cascade.removeListener(cascadeListener);
            }
        });

    }

    @Override
    public void onClick(View v){
        if(v == cancelButton){
            cancel();
        } else if(v == saveButton){

            boolean valid = true;
            for(MemberRow memberRow : memberRows){
                // The &= operator, unlike &&, validates and colors every row instead of stopping
                // at the first invalid one.
                valid &= validateRow(memberRow, false);
            }

            // One invalid row blocks all writes, yet the dialog still dismisses; for example, a
            // member typed as 6000 fails validation and nothing reaches config.
            if(valid && sizeEditable && config != null){
                
                // The leader row is always treated as present.
                config.setBoilerPump(readMemberSize(memberRows[0], true));

                for(int x = 0; x < 7; x++){
                    // A member's presence comes from its current config measurement before it is
                    // overwritten; an empty field writes null for that member.
                    Measurement m = config.getBoilerPump(x);
                    boolean present = m != null && m.isFlagged();
                    config.setBoilerPump(readMemberSize(memberRows[1 + x], present), x);
                }

                if(cascade != null && config != null){

                    Disposable view = cascade.getView();

                    // A blank leader field yields null, which releases id 117 rather than
                    // activating it.
                    Measurement m = readMemberSize(memberRows[0], true);
                    if(m != null && !m.equals(((AylaBoilerProperties) view).getBoilerOutput()))
                        config.activate(Integer.valueOf(117));
                    else
                        config.release(Integer.valueOf(117));

                    for(int x = 0; x < 7; x++){
                        // Here presence comes from the boiler's reported output, not from config
                        // as in the write loop above, so the comparison uses the boiler's own
                        // flag.
                        Measurement m2 = ((AylaBoilerProperties) view).getBoilerOutput(x);
                        Measurement m3 = readMemberSize(memberRows[x + 1], m2 != null && m2.isFlagged());

                        // A blank member field neither activates nor releases its id, leaving the
                        // previous state in place.
                        if(m3 != null){

                            if(!m3.equals(m2)){
                                // Member index x maps to id 118 + x, from 118 for member 1 up to
                                // 124 for member 7.
                                switch(x){
                                    case 0:
                                        config.activate(Integer.valueOf(118));
                                        break;
                                    case 1:
                                        config.activate(Integer.valueOf(119));
                                        break;
                                    case 2:
                                        config.activate(Integer.valueOf(120));
                                        break;
                                    case 3:
                                        config.activate(Integer.valueOf(121));
                                        break;
                                    case 4:
                                        config.activate(Integer.valueOf(122));
                                        break;
                                    case 5:
                                        config.activate(Integer.valueOf(123));
                                        break;
                                    case 6:
                                        config.activate(Integer.valueOf(124));
                                        break;
                                }
                            } else{
                                switch(x){
                                    case 0:
                                        config.release(Integer.valueOf(118));
                                        break;
                                    case 1:
                                        config.release(Integer.valueOf(119));
                                        break;
                                    case 2:
                                        config.release(Integer.valueOf(120));
                                        break;
                                    case 3:
                                        config.release(Integer.valueOf(121));
                                        break;
                                    case 4:
                                        config.release(Integer.valueOf(122));
                                        break;
                                    case 5:
                                        config.release(Integer.valueOf(123));
                                        break;
                                    case 6:
                                        config.release(Integer.valueOf(124));
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            dismiss();
        }
    }

    /**
     * Returns null for an empty field; otherwise parses the text, relying on earlier validation
     * having accepted it. For example, "42" with the box ticked gives Measurement(42, true,
     * present).
     */
    private Measurement readMemberSize(MemberRow row, boolean present){
        String sizeString = row.sizeInput.getText().toString();

        if(sizeString.length() == 0){
            return null;
        } else
            return new Measurement(Integer.parseInt(sizeString), row.condensingCheck.isChecked(), present);
    }

    /**
     * Without a config every row is bound to null and so ends up disabled and blank.
     */
    private void loadSizes(){
        if(config != null){
            bindRow(config.getBoilerPump(), memberRows[0]);

            for(int x = 0; x < 7; x++){
                Measurement measurement = config.getBoilerPump(x);
                bindRow(measurement, memberRows[x + 1]);
            }
        } else{
            for(MemberRow memberRow : memberRows){
                bindRow(null, memberRow);
            }
        }
    }

    private void bindRow(Measurement measurement, MemberRow row){

        // A missing measurement and an unflagged one are treated alike: the row is disabled,
        // emptied, unchecked and unfocusable.
        if(measurement == null || !measurement.isFlagged()){
            row.sizeInput.setEnabled(false);
            // TYPE_NULL stops the keyboard from entering text in the disabled field.
            row.sizeInput.setInputType(InputType.TYPE_NULL);
            row.label.setEnabled(false);
            row.unitsLabel.setEnabled(false);
            row.sizeInput.setText("");
            row.condensingCheck.setChecked(false);
            row.condensingCheck.setEnabled(false);
            row.sizeInput.setFocusable(false);
        } else{

            row.sizeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            row.sizeInput.setEnabled(true);
            row.label.setEnabled(true);
            row.unitsLabel.setEnabled(true);
            // Formats with the default locale, so the digits shown follow the device language.
            row.sizeInput.setText(String.format(Locale.getDefault(), "%d", measurement.getValue()));
            // The checkbox reflects the measurement's isValid value.
            row.condensingCheck.setChecked(measurement.isValid());

            // Rows that are present are still read-only when the model does not allow setting
            // sizes.
            row.condensingCheck.setEnabled(sizeEditable);
            row.sizeInput.setFocusable(sizeEditable);
        }
    }

    /**
     * Disabled rows always count as valid. Otherwise the text must parse as an int of at most
     * 5000: "5000" passes, while "5001", empty or non-numeric text fails and turns the row red.
     */
    private boolean validateRow(MemberRow row, boolean ignoreFocused){

        if(!row.sizeInput.isEnabled())
            return true;

        boolean valid = true;
        // The check runs unless both the field is focused and ignoreFocused is true; save passes
        // false, so focused rows are checked too.
        if(!row.sizeInput.isFocused() || !ignoreFocused){
            try{
                if(Integer.parseInt(row.sizeInput.getText().toString()) > 5000){
                    valid = false;
                } else
                    row.sizeInput.setTextColor(Color.BLACK);
            } catch(NumberFormatException e){
                valid = false;
            }
        }

        // All three views share one color, so an invalid row is red across the label, input and
        // units.
        row.label.setTextColor(valid ? Color.BLACK : Color.RED);
        row.sizeInput.setTextColor(valid ? Color.BLACK : Color.RED);
        row.unitsLabel.setTextColor(valid ? Color.BLACK : Color.RED);

        return valid;
    }
}
