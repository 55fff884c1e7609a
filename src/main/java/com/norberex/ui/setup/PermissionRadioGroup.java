package com.norberex.ui.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norberex.serf.R;
import com.norberex.ui.Strings;

/**
 * 'View Only', 'View/Edit' radio-group.
 */
public class PermissionRadioGroup extends RadioGroup {

    private final RadioButton viewOnlyButton;
    private final RadioButton editButton;

    /**
     * Both buttons are built in code, and View Only starts selected.
     */
    public PermissionRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewOnlyButton = new RadioButton(context);
        editButton = new RadioButton(context);
        viewOnlyButton.setText(Strings.getString(R.string.setup_service_view_only));
        editButton.setText(Strings.getString(R.string.setup_service_view_edit));
        setOrientation(VERTICAL);
        addView(viewOnlyButton);
        addView(editButton);
        viewOnlyButton.setChecked(true);
        editButton.setChecked(false);
    }

    /**
     * @return true if 'View Only' is selected
     */
    public boolean isViewOnly() {
        return viewOnlyButton.isChecked();
    }

    /**
     * Select the 'View Only' radio-button or the 'Edit' radio-button.
     *
     * @param viewOnly if {@code true} 'View Only' radio-button is selected,
     *                 otherwise the 'Edit' radio-button is selected
     */
    public void setViewOnly(boolean viewOnly) {
        // Setting both buttons explicitly keeps exactly one selected, whichever value is passed.
        viewOnlyButton.setChecked(viewOnly);
        editButton.setChecked(!viewOnly);
    }
}
