/*
 * Shows each pending setting change as a row with the device's current value, the value to be sent
 * and a checkbox to keep or drop it. The constructor takes the ids from the retry map if one is
 * given, otherwise from the settings' active map, and copies them into itemIds. onCreate sorts
 * itemIds by label and binds them to ItemAdapter. A row click flips its checkbox and records the
 * choice in both settings and selectionMap, and getView reads selectionMap back when it rebuilds a
 * row. Cancel dismisses and marks everything true again; the save button dismisses and runs the
 * send callback.
 */
package com.norberex.ui.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.ParamLabels;
import com.norberex.ui.Strings;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A dialog where settings changes can be compared to the existing settings
 * before they are committed.
 */
public class SendUpdateDialog extends Dialog implements Button.OnClickListener {

    /**
     * Listener for user deselecting a setting to be changed
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row click toggles the checkbox here itself. Position i indexes the sorted
            // itemIds, the list the adapter was built from, so it gives the parameter id used as
            // the key below.
            CheckBox target = view.findViewById(R.id.update_list_item_checkbox);
            target.setChecked(!target.isChecked());
            int index = itemIds.get(i);
            // Both stores are updated. getView sets the checkbox from selectionMap when a row is
            // rebuilt, so the choice must be written there or a scrolled-back row would show its
            // old state.
            settings.setState(index, target.isChecked());
            selectionMap.put(index, target.isChecked());
            highlightItem(view);
        }

        /**
         * Colours the row from its checkbox. Checked rows use the send colours, with the current
         * value in its own old-value colour. Unchecked rows put the background and all three texts
         * in the don't-send colours. getView also calls it, so a reused view never keeps the
         * previous row's colours.
         */
        private void highlightItem(View parent) {
            CheckBox target = parent.findViewById(R.id.update_list_item_checkbox);
            Resources r = parent.getResources();
            int noSendTextColor = r.getColor(R.color.update_dialog_item_dont_send_text);
            int noSendBackColor = r.getColor(R.color.update_dialog_item_dont_send_back);
            int sendTextColor = r.getColor(R.color.update_dialog_item_send_text);
            int sendOldValColor = r.getColor(R.color.update_dialog_item_old_val_text);
            int sendBackColor = r.getColor(R.color.update_dialog_item_send_back);
            RelativeLayout ll = parent.findViewById(R.id.update_list_item);
            TextView parameterName = parent.findViewById(R.id.update_list_item_parameter_name);
            TextView currentValue = parent.findViewById(R.id.update_list_item_current_value);
            TextView newValue = parent.findViewById(R.id.update_list_item_new_value);

            if (target.isChecked()) {
                ll.setBackgroundColor(sendBackColor);
                parameterName.setTextColor(sendTextColor);
                currentValue.setTextColor(sendOldValColor);
                newValue.setTextColor(sendTextColor);
            } else {
                ll.setBackgroundColor(noSendBackColor);
                parameterName.setTextColor(noSendTextColor);
                currentValue.setTextColor(noSendTextColor);
                newValue.setTextColor(noSendTextColor);
            }
        }
    }

    /**
     * Set of items to be displayed in the view
     */
    private class ItemAdapter extends ArrayAdapter<Integer> {

        private final LayoutInflater inflater;

        /**
         * getView inflates setup_send_update_item itself, so the resource id passed to the
         * superclass is not used to build rows.
         */
        ItemAdapter(Context context, int resource, List<Integer> objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout re;

            // A recycled convertView is reused. Every text, check state, gravity and colour is set
            // again below, so nothing from the row it last showed survives.
            if (convertView == null) {
                re = (RelativeLayout) inflater.inflate(R.layout.setup_send_update_item, parent,
                        false);
            } else {
                re = (RelativeLayout) convertView;
            }

            TextView parameterName = re.findViewById(R.id.update_list_item_parameter_name);
            TextView currentValue = re.findViewById(R.id.update_list_item_current_value);
            TextView newValue = re.findViewById(R.id.update_list_item_new_value);
            CheckBox checkBox = re.findViewById(R.id.update_list_item_checkbox);

            String currentSetting = null;
            String pendingSetting = null;
            Integer itemIndex = getItem(position);
            // A null item becomes -1. That id falls to the default branch and is labelled through
            // labelFor like any other id.
            if (itemIndex == null) {
                itemIndex = -1;
            }

            // With no controller, labels are looked up for BoilerModel.UNKNOWN.
            BoilerModel model = (deviceContext == null)
                    ? BoilerModel.UNKNOWN
                    : deviceContext.getBoilerType();

            // The default is the header for this value ...
            String parmDescription = ParamLabels.labelFor(itemIndex, model);

            // Try to match specific values below
            switch (itemIndex) {
                // Id 128 shows the sum of the frost burner and hysteresis values. For example, a
                // burner of 5 and a hysteresis of 2 are described as 7. A null device-side part
                // counts as 0.
                case 128:
                    pendingSetting = paramFormatter
                            .describeValue(128,
                                    settings.getFrostBurner() + settings.getFrostHys());

                    Integer builtInFrostSetting =
                            ((AylaBoilerProperties) deviceProperties).getFrostBurner();

                    if (builtInFrostSetting == null) {
                        builtInFrostSetting = 0;
                    }

                    Integer builtInHysSetting =
                            ((AylaBoilerProperties) deviceProperties).getFrostHys();

                    if (builtInHysSetting == null) {
                        builtInHysSetting = 0;
                    }

                    currentSetting = paramFormatter
                            .describeValue(128, builtInFrostSetting + builtInHysSetting);
                    break;
                case 149:
                case 151:
                case 153:
                case 155:
                case 157:
                case 159:
                case 161:
                    // Ids 149 to 161 in steps of two map to hot-water schedule slots 0 to 6. For
                    // example, 155 gives (155 - 149) / 2 = 3.
                    int hwSlot = (itemIndex - 149) / 2;
                    pendingSetting = paramFormatter
                            .describeValue(itemIndex, settings.getSecondarySchedule(hwSlot));

                    currentSetting = paramFormatter
                            .describeValue(itemIndex, ((AylaBoilerProperties) deviceProperties)
                                    .getHwSetpointSchedule(hwSlot));
                    break;
                case 166:
                case 168:
                case 170:
                case 172:
                case 174:
                case 176:
                case 178:
                    // Ids 166 to 178 in steps of two map to heating schedule slots 0 to 6. For
                    // example, 172 gives (172 - 166) / 2 = 3.
                    int shSlot = (itemIndex - 166) / 2;
                    pendingSetting = paramFormatter
                            .describeValue(itemIndex, settings.getPrimarySchedule(shSlot));

                    currentSetting = paramFormatter
                            .describeValue(itemIndex, ((AylaBoilerProperties) deviceProperties)
                                    .getShSetpointSchedule(shSlot));
                    break;
                case 403:   // Maintainer Contact
                    pendingSetting = paramFormatter
                            .describeValue(itemIndex, settings.getMaintainerContact());

                    currentSetting = paramFormatter
                            .describeValue(itemIndex,
                                    ((AylaBoilerProperties) deviceProperties).getMaintainerContact());
                    break;
                case 406:
                    // Id 406 reads no stored value. Both sides come from describeBoth with false
                    // for current and true for pending, plus whether the controller reports a
                    // connection; a null controller counts as not connected.
                    boolean connectedToDevice =
                            deviceContext != null && deviceContext.isConnected();
                    currentSetting = paramFormatter.describeBoth(false, connectedToDevice);
                    pendingSetting = paramFormatter.describeBoth(true, connectedToDevice);
                    break;
                // Ids 407 to 409 use fixed flag indexes 0, 1 and 2, with false as the current text
                // and true as the pending text.
                case 407:
                    currentSetting = paramFormatter.describeFlag(0, false);
                    pendingSetting = paramFormatter.describeFlag(0, true);
                    break;
                case 408:
                    currentSetting = paramFormatter.describeFlag(1, false);
                    pendingSetting = paramFormatter.describeFlag(1, true);
                    break;
                case 409:
                    currentSetting = paramFormatter.describeFlag(2, false);
                    pendingSetting = paramFormatter.describeFlag(2, true);
                    break;
                default:
                    // The Object cast chooses the Object overload of describeValue for the generic
                    // settings value.
                    pendingSetting = paramFormatter
                            .describeValue(itemIndex, (Object) settings.getValue(itemIndex));

                    currentSetting = paramFormatter
                            .describeValue(itemIndex,
                                    ((AylaBoilerProperties) deviceProperties).getPropertyValue(itemIndex));
                    break;
            }

            // If the formatter returns null, the id is logged and a placeholder is shown, so a row
            // never shows an empty value.
            if (pendingSetting == null) {
                AppLog.errorAndRecord("SendUpdateDialog", "Unrecognized parameter id: " + itemIndex);
                pendingSetting = Strings.getString(R.string.update_dialog_unknown_value);
            }

            if (currentSetting == null) {
                AppLog.errorAndRecord("SendUpdateDialog", "Unrecognized parameter id: " + itemIndex);
                currentSetting = Strings.getString(R.string.update_dialog_unknown_value);
            }

            parameterName.setText(parmDescription);
            currentValue.setText(currentSetting);
            newValue.setText(pendingSetting);
            // The check state comes from selectionMap by parameter id. Because itemIds is built
            // from that map's key set, each listed id has an entry.
            checkBox.setChecked(selectionMap.get(itemIndex));

            // Ids 400 through 406 get start-aligned values, and every other id is centred. Both
            // branches set gravity so a reused row does not keep the previous alignment.
            switch(itemIndex) {
                case 400:
                case 401:
                case 402:
                case 403:       // Maintainer Contact
                case 404:
                case 405:
                case 406:
                    currentValue.setGravity(Gravity.START);
                    newValue.setGravity(Gravity.START);
                    break;
                default:
                    currentValue.setGravity(Gravity.CENTER_HORIZONTAL);
                    newValue.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
            }

            // Uses the click listener's colouring so the first drawing matches the checkbox set
            // just above.
            itemClickListener.highlightItem(re);

            return re;
        }
    }

    private final ActiveIdSet settings;         // Settings coming from the view
    private final Disposable deviceProperties;  // Set of properties from the device
    private final Context context;
    private final List<Integer> itemIds;        // Copied set of changes to display
    private final ItemClickListener itemClickListener;
    private final ParamLabels paramFormatter;
    private final BoilerController deviceContext;
    private final Runnable onSendListener;      // Listener for if the user selects "Send"
    /**
     * Non-null means retry mode. The map then becomes selectionMap, and onCreate uses the retry
     * title and button text.
     */
    private final HashMap<Integer,Boolean> retryValues;
    /**
     * Maps each displayed parameter id to whether it will be sent. It is read by getView and
     * written by row clicks.
     */
    private final HashMap<Integer,Boolean> selectionMap;

    /**
     * Orders ids by their displayed labels with String.compareTo, which is case-sensitive. It uses
     * the current boiler model, so the order follows the headers the user sees.
     */
    private final Comparator<Integer> unitComparator = new Comparator() {
        /**
         * Compares its two arguments for order.  Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         *
         * @param lhs the first object to be compared.
         * @param rhs the second object to be compared.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            Integer left = (Integer) lhs;
            Integer right = (Integer) rhs;

            BoilerModel boilerType = (deviceContext == null)
                    ? BoilerModel.UNKNOWN
                    : deviceContext.getBoilerType();

            return ParamLabels.labelFor(left,boilerType)
                    .compareTo(ParamLabels.labelFor(right,boilerType));
        }
    };

    private Button cancelButton;
    private Button saveButton;

    /**
     * deviceContext is used at once for getView and getUi, so it must not be null here, even
     * though later code checks it.
     */
    public SendUpdateDialog(Context context, BoilerController deviceContext,
                            ActiveIdSet settings, Runnable onSendListener,
                            HashMap<Integer,Boolean> activeIds){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setup_send_update_dialog);

        Window window = getWindow();
        if(window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        this.context = context;
        this.deviceContext = deviceContext;
        this.deviceProperties = deviceContext.getView();
        this.settings = settings;
        this.onSendListener = onSendListener;
        this.itemClickListener = new ItemClickListener();
        this.paramFormatter = deviceContext.getUi();
        this.retryValues = activeIds;

        // A retry map takes priority over the settings' active map as the source of rows and their
        // checked states.
        if(retryValues != null) {
            selectionMap = retryValues;
        } else {
            selectionMap = settings.getActive();
        }

        // Copy of the ids to display
        itemIds = new ArrayList<>(selectionMap.keySet());
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if(v == cancelButton) {
            // Cancel dismisses first, then markAllTrue re-enables every item in settings. This
            // undoes any deselections made in the dialog.
            dismiss();

            // Re-enable all items if they press Cancel
            settings.markAllTrue();
        } else if(v == saveButton) {
            // Deselections were already written to settings by setState on each click, so the
            // callback runs against the user's final choices.
            dismiss();

            if(onSendListener != null) {
                onSendListener.run();
            }
        }
    }

    /**
     * Called when the dialog is first created.
     *
     * @param savedInstanceState Saved state of the dialog, or null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView dialogTitle = findViewById(R.id.update_dialog_title);
        saveButton = findViewById(R.id.saveButton);
        cancelButton = findViewById(R.id.cancelButton);
        ListView listView = findViewById(R.id.setup_send_updates_list_view);

        // Retry mode only changes the title and the save button's text; the list and its behaviour
        // are the same.
        if (retryValues != null) {
            dialogTitle.setText(Strings.getString(R.string.update_dialog_title_retry));
            saveButton.setText(Strings.getString(R.string.update_dialog_button_retry));
        } else {
            dialogTitle.setText(Strings.getString(R.string.update_dialog_title_main));
            saveButton.setText(Strings.getString(R.string.update_dialog_button_send));
        }

        // Sorting must happen before the adapter is attached. Row positions, and the
        // itemIds.get(i) lookup in the click listener, depend on this single sorted order.
        Collections.sort(itemIds, unitComparator);
        listView.setAdapter(new ItemAdapter(context, R.id.update_list_item, itemIds));
        listView.setOnItemClickListener(itemClickListener);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }
}
