/*
 * Dialog button handler that only dismisses the clicked dialog; the setpoint view argument is not
 * kept.
 */
package com.norberex.ui.home;

import android.content.DialogInterface;

class SetpointDismissListener implements DialogInterface.OnClickListener {
    SetpointDismissListener(SetpointView view) {
        super();
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
