/*
 * Dialog button handler that only dismisses the dialog it was clicked in; the fragment argument is
 * not kept.
 */
package com.norberex.ui.home;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(HomeFragment fragment) {
        super();
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
