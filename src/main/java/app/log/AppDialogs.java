/*
 * Shows and tracks alert, progress and send-updates dialogs for one Context, keeping at most one
 * reference of each kind in a field. showAlert and showConfirmWithCancel remember the title and
 * message they last showed and ignore a request with the same text. Each alert's dismiss listener
 * clears that record and the field only when the dismissed dialog is still the tracked one, or
 * none is tracked. Failures to attach a dialog window are logged through AppLog and not thrown.
 */
package app.log;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.R;
import com.norberex.ui.setup.SendUpdateDialog;

import java.util.HashMap;

import shared.lib.util.device.Analytics;

public class AppDialogs extends FragmentActivity {
  private static final String TAG =
      AppDialogs.class.getCanonicalName();

  /**
   * Used by every builder and for the OK label; the constructor rejects null, so later methods
   * never check it.
   */
  private final Context context;

  /**
   * The one alert tracked across showAlert, showSpannedAlert and showConfirmWithCancel; cleared by
   * dismissAlertDialog and by the dismiss listeners.
   */
  private AlertDialog alertDialog;

  /**
   * Text of the alert last shown by showAlert or showConfirmWithCancel; TextUtils.equals treats
   * two nulls as equal, so a repeat with null text is also skipped.
   */
  private String shownTitle;
  private String shownMessage;

  private ProgressDialog progressDialog;

  private SendUpdateDialog sendUpdatesDialog;

  public AppDialogs(Context context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }

    this.context = context;
  }

  /**
   * Only a showing dialog is dismissed and forgotten. A non-null dialog that is not showing stays
   * in the field. An IllegalArgumentException from dismiss skips the nulling and is ignored.
   */
  public void dismissAlertDialog() {
    try {
      if (alertDialog != null && alertDialog.isShowing()) {
        alertDialog.dismiss();
        alertDialog = null;
      }
    } catch (IllegalArgumentException ignored) {
    }
  }

  public void dismissProgressDialog() {
    try {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    } catch (IllegalArgumentException ignored) {
    }
  }

  /**
   * Calling showAlert("A", "B", r) twice before the first is dismissed shows one dialog, because
   * the second call returns at the text check. The dialog is not cancelable, so it closes only
   * through OK or dismissAlertDialog. onDismiss runs on every dismissal of this dialog.
   */
  public void showAlert(String title, String msg, final Runnable onDismiss) {
    if (TextUtils.equals(title, shownTitle) && TextUtils.equals(msg, shownMessage)) {
      return;
    }

    dismissAlertDialog();

    shownTitle = title;
    shownMessage = msg;

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    dialogBuilder.setTitle(title);
    dialogBuilder.setMessage(msg);
    dialogBuilder.setPositiveButton(context.getString(R.string.setup_main_dialog_ok),
        new DismissClickListener());
    alertDialog = dialogBuilder.create();
    alertDialog.setCancelable(false);
    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // The identity check stops the dismissal of an older, replaced dialog from wiping the
        // state of the newer one. The null case covers a dialog already dropped by
        // dismissAlertDialog.
        if (alertDialog == null || alertDialog == dialog) {
          shownTitle = null;
          shownMessage = null;
          alertDialog = null;
        }

        if (onDismiss != null) {
          onDismiss.run();
        }
      }
    });

    // BadTokenException is caught so a bad window token only logs a warning.
    try {
      alertDialog.show();
    } catch (WindowManager.BadTokenException ex) {
      AppLog.warn(TAG, "Could not show alert dialog", ex);
    }
  }

  /**
   * Replaces any showing progress dialog with an indeterminate one; the true argument makes it
   * indeterminate.
   */
  public void showProgress(String title, String msg) {
    dismissProgressDialog();

    try {
      progressDialog = ProgressDialog.show(context, title, msg, true);
    } catch (WindowManager.BadTokenException ex) {
      AppLog.warn(TAG, "Could not show progress dialog", ex);
    }
  }

  /**
   * Takes a Spanned so the message can carry styling. It neither checks nor records shownTitle or
   * shownMessage. It stays cancelable, and cancelling runs no callback.
   */
  public void showSpannedAlert(String title, Spanned msg, String negativeText,
                               String positiveText, final Runnable onPositive) {
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
    alertBuilder.setTitle(title);
    alertBuilder.setMessage(msg);
    alertBuilder.setPositiveButton(positiveText, new RunnableClickListener(onPositive));
    alertBuilder.setNegativeButton(negativeText, new DismissClickListener());
    alertDialog = alertBuilder.create();
    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (alertDialog == null || alertDialog == dialog) {
          shownTitle = null;
          shownMessage = null;
          alertDialog = null;
        }
      }
    });

    try {
      alertDialog.show();
    } catch (WindowManager.BadTokenException ex) {
      AppLog.warn(TAG, "Could not show progress dialog", ex);
    }
  }

  /**
   * Passes a null onCancel, so the negative button only dismisses.
   */
  public void showConfirm(String title, String msg, String negativeText, String positiveText,
                          final Runnable onPositive) {
    showConfirmWithCancel(title, msg, negativeText, positiveText, onPositive, null);
  }

  /**
   * Dedupes on title and message like showAlert. Cancelling with back or an outside touch
   * dismisses without running onPositive or onCancel, because only button clicks go through
   * RunnableClickListener.
   */
  public void showConfirmWithCancel(String title, String msg, String negativeText,
                                    String positiveText, final Runnable onPositive,
                                    final Runnable onCancel) {
    if (TextUtils.equals(title, shownTitle) && TextUtils.equals(msg, shownMessage)) {
      return;
    }

    dismissAlertDialog();

    shownTitle = title;
    shownMessage = msg;

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(msg);
    builder.setPositiveButton(positiveText, new RunnableClickListener(onPositive));
    builder.setNegativeButton(negativeText, new RunnableClickListener(onCancel));
    alertDialog = builder.create();
    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (alertDialog == null || alertDialog == dialog) {
          shownTitle = null;
          shownMessage = null;
          alertDialog = null;
        }
      }
    });

    try {
      alertDialog.show();
    } catch (WindowManager.BadTokenException ex) {
      AppLog.warn(TAG, "Could not show progress dialog", ex);
    }
  }

  /**
   * Records an analytics screen view, then builds a new SendUpdateDialog on each call and stores
   * it over any earlier one. The listener clears the field only for the dialog that is still
   * stored.
   */
  public void showSendUpdates(BoilerController boilerController, ActiveIdSet activeIdSet,
                              Runnable onSuccess, HashMap<Integer, Boolean> extraModes) {
    Analytics.getInstance().trackScreen(
        getParent(), "Send Updates Dialog", AppDialogs.class);

    sendUpdatesDialog = new SendUpdateDialog(
        context, boilerController, activeIdSet, onSuccess, extraModes);
    sendUpdatesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        if (sendUpdatesDialog == dialogInterface) {
          sendUpdatesDialog = null;
        }
      }
    });

    sendUpdatesDialog.show();
  }

  /**
   * Button handler that only closes its dialog.
   */
  private static class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
      dialog.dismiss();
    }
  }

  /**
   * Closes the dialog first, then runs the callback if one was given, so a null Runnable is
   * allowed.
   */
  private static class RunnableClickListener implements DialogInterface.OnClickListener {
    private final Runnable runnable;

    RunnableClickListener(Runnable runnable) {
      this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
      dialog.dismiss();
      if (runnable != null) {
        runnable.run();
      }
    }
  }
}
