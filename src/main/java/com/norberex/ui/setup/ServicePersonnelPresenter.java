/*
 * Runs the service-notification setup page for the current user: it shows the site manager and the
 * user's own contact, and keeps four alarm checkboxes in step with the device's notification
 * settings. load fills the views, user edits activate or release ids 400–402 and 406 in
 * personnelStore, and save writes the contact and destinations back. bindView must run before
 * load, save or any listener, since all of them use the views it looks up. Unlinking goes through
 * a confirm dialog, then an optional unlinkStore task that blanks the user's contact slot, then
 * deletion of the user's share.
 */
package com.norberex.ui.setup;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norberex.ayla.BoilerNotificationManager;
import com.norberex.ayla.ShareManager;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.AlarmEvents.AlarmType;
import com.norberex.boiler.Contact;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.ItemCollection;
import com.norberex.boiler.Labeled;
import com.norberex.boiler.Notification;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

import app.log.AppDialogs;
import app.log.AppLog;
import shared.lib.util.device.Analytics;

import java.util.ArrayList;
import java.util.List;

public class ServicePersonnelPresenter implements ServiceSetupFragment.ServicePresenter, View.OnClickListener {
    private final BoilerController device;
    /**
     * Store that user edits mark with ids 400–402 for the contact slots and 406 for notifications,
     * and that save writes the contact into.
     */
    private final ActiveIdSet personnelStore;
    /**
     * Store used only by the unlink flow; it is cleared and given a blank contact before the
     * unlink task runs.
     */
    private final ActiveIdSet unlinkStore;
    private final List<Labeled> services;

    private ContactInfoView selfContactInfo;
    private TextView siteManagerNameView, siteManagerPhoneView;
    private Button unlinkButton;
    private CheckBox lockoutNotifyBox, blockNotifyBox, paramChangeNotifyBox, temperatureAlertNotifyBox;

    private Runnable completionCallback;
    private AppDialogs dialogManager;

    /**
     * Despite its name, true means the contact listener may act. populateFields and
     * showSiteManager hold it false while they write to the views, so those writes are not taken
     * as user edits.
     */
    private boolean suppressCallbacks;

    ServicePersonnelPresenter(BoilerController device, ActiveIdSet personnelStore, ActiveIdSet unlinkStore) {
        this.device = device;
        this.personnelStore = personnelStore;
        this.unlinkStore = unlinkStore;
        this.services = new ArrayList<Labeled>();
    }

    @Override
    public List<Labeled> getItems() {
        return services;
    }

    @Override
    public void load() {
        showSiteManager();
        populateFields();
    }

    @Override
    public void save() {
        // The contact is written back only into a slot whose name already matches it; an unmatched
        // contact is not stored.
        if (this.personnelStore != null) {
            Contact contact = readContactInfo();
            int index = indexOfContact(contact);
            if (index >= 0) {
                personnelStore.setServiceContact(contact, index);
            }
        }

        BoilerController device = this.device;
        if (device != null) {
            BoilerNotificationManager notifications = (BoilerNotificationManager) device.getSettings();

            Notification.NotificationChannel channel;
            String address;

            // SMS is used only when the cell box is checked and a phone is present; otherwise
            // email is used, even if the email is empty.
            if (selfContactInfo.isCellChecked() && selfContactInfo.getPhone().length() > 0) {
                channel = Notification.NotificationChannel.SMS;
                address = selfContactInfo.getPhone();
            } else {
                channel = Notification.NotificationChannel.EMAIL;
                address = selfContactInfo.getEmail();
            }

            // An unchecked box gives a null destination for that alarm. Each checked box gets its
            // own Notification, all with the same channel and address.
            Notification lockout = lockoutNotifyBox.isChecked() ? new Notification(channel, address) : null;
            Notification block = blockNotifyBox.isChecked() ? new Notification(channel, address) : null;
            Notification paramChange = paramChangeNotifyBox.isChecked() ? new Notification(channel, address) : null;
            Notification temperatureAlert = temperatureAlertNotifyBox.isChecked() ? new Notification(channel, address) : null;

            notifications.setDestination(AlarmType.LOCKOUT, lockout);
            notifications.setDestination(AlarmType.BLOCK, block);
            notifications.setDestination(AlarmType.PARAM_CHANGE, paramChange);
            notifications.setDestination(AlarmType.TEMPERATURE_ALERT, temperatureAlert);
        }
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(R.layout.setup_service_notify_service_personnel_fragment, container, false);
    }

    @Override
    public void bindView(View view) {
        // Starts with the contact listener disabled; populateFields enables it when load finishes
        // filling the views.
        suppressCallbacks = false;
        dialogManager = new AppDialogs(view.getContext());

        siteManagerNameView = (TextView) view.findViewById(R.id.siteManagerName);
        siteManagerPhoneView = (TextView) view.findViewById(R.id.siteManagerPhone);
        selfContactInfo = (ContactInfoView) view.findViewById(R.id.selfContactInfo);
        unlinkButton = (Button) view.findViewById(R.id.unlinkButton);
        lockoutNotifyBox = (CheckBox) view.findViewById(R.id.lockoutNotify);
        blockNotifyBox = (CheckBox) view.findViewById(R.id.blockNotify);
        paramChangeNotifyBox = (CheckBox) view.findViewById(R.id.paramChangeNotify);
        temperatureAlertNotifyBox = (CheckBox) view.findViewById(R.id.temperatureAlertNotify);

        unlinkButton.setOnClickListener(this);
        selfContactInfo.setReadOnly(true);
        selfContactInfo.setChangeListener(contactInfoListener);
        lockoutNotifyBox.setOnCheckedChangeListener(notifyCheckedListener);
        blockNotifyBox.setOnCheckedChangeListener(notifyCheckedListener);
        paramChangeNotifyBox.setOnCheckedChangeListener(notifyCheckedListener);

        // Without a connected device, the temperature box is hidden and gets no listener, so only
        // populateFields sets it.
        if (device == null || !device.isConnected()) {
            temperatureAlertNotifyBox.setVisibility(View.GONE);
        } else {
            temperatureAlertNotifyBox.setOnCheckedChangeListener(notifyCheckedListener);
        }
    }

    @Override
    public void onValuesChanged(int[] idArray) {
        // Ids 400–402 refresh the user's contact and checkboxes, and 404 refreshes the site
        // manager; other ids are ignored. A refresh repeats if several matching ids arrive in one
        // array.
        for (int id: idArray) {
            switch (id) {
                // service contact slots 0..2
                case 400:
                case 401:
                case 402:
                    populateFields();
                    break;

                case 404:
                    showSiteManager();
                    break;
            }
        }
    }

    @Override
    public void setCompletionCallback(Runnable callback) {
        this.completionCallback = callback;
    }

    private class ShareDeleteCallback implements ItemCollection.ItemUpdateListener {
        @Override
        public void onUpdate(ErrorCode errorCode) {
            // Any error reply to the share deletion ends the progress dialog and shows the
            // unlink-failed alert; the completion callback does not run.
            dialogManager.dismissProgressDialog();
            dialogManager.showAlert(Strings.getString(R.string.setup_service_error_title), Strings.getString(R.string.setup_service_unlink_failed), null);
        }

        @Override
        public void onUpdateItem(Labeled labeled) {
            // On success, both dialogs are closed and the completion callback runs if one is set.
            Analytics.getInstance().logEvent("Share Self-deleted");

            dialogManager.dismissAlertDialog();
            dialogManager.dismissProgressDialog();

            if (completionCallback != null) {
                completionCallback.run();
            }
        }
    }

    private class ShareUnlinkCallback implements BoilerController.ErrorListener2 {
        private final Labeled unlinkTarget;

        ShareUnlinkCallback(Labeled unlinkTarget) {
            // A null target is rejected at construction because unlinkSelf deletes this share.
            if (unlinkTarget == null) {
                throw new IllegalArgumentException();
            }

            this.unlinkTarget = unlinkTarget;
        }

        @Override
        public void onSuccess(String s) {
            unlinkSelf();
        }

        @Override
        public void onError(ErrorCode errorCode) {
            // Error and success lead to the same step, so the share is deleted even when the
            // contact-clearing task reports an error.
            unlinkSelf();
        }

        private void unlinkSelf() {
            BoilerController device = ServicePersonnelPresenter.this.device;
            // With a device, deletion is asynchronous and ShareDeleteCallback finishes the flow;
            // without one, the dialogs close and completion runs at once.
            if (device != null) {
                ((ShareManager) device.getStatus()).deleteShare(unlinkTarget, new ShareDeleteCallback());
            } else {
                dialogManager.dismissAlertDialog();
                dialogManager.dismissProgressDialog();
                if (completionCallback != null) {
                    completionCallback.run();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == unlinkButton) {
            // The unlink work below runs only after the user confirms.
            dialogManager.showConfirm(Strings.getString(R.string.setup_service_unlink_query_title), Strings.getString(R.string.setup_service_unlink_myself_query_text),
                    Strings.getString(R.string.setup_service_unlink_query_no), Strings.getString(R.string.setup_service_unlink_query_yes), new Runnable() {
                @Override
                public void run() {
                    BoilerController device = ServicePersonnelPresenter.this.device;
                    if (device != null) {
                        ShareManager shares = (ShareManager) device.getStatus();
                        // The current grant's name serves as the user's email in both lookups
                        // below.
                        String userEmail = shares.getCurrentGrant().getName();

                        Labeled currentShare = null;
                        // Takes the first share whose label equals that email, compared
                        // case-sensitively; null entries are skipped.
                        for (Labeled share : shares) {
                            if (share != null && TextUtils.equals(share.getLabel(), userEmail)) {
                                currentShare = share;
                                break;
                            }
                        }

                        AylaBoilerProperties view = (AylaBoilerProperties) device.getView();
                        int primaryPersonnelId = -1;
                        // Searches the three service contact slots held on the device view; unlike
                        // indexOfContact, this match is case-sensitive.
                        for (int i = 0; i < 3; i++) {
                            Contact contact = view.getServiceContact(i);
                            if (contact != null && TextUtils.equals(contact.getName(), userEmail)) {
                                primaryPersonnelId = i;
                                break;
                            }
                        }

                        if (currentShare != null) {
                            // If the user holds a slot, that slot is blanked through a task first,
                            // and the share is deleted in the task's callback. For example, a
                            // match in slot 1 stores an empty Contact at index 1 and activates
                            // 401.
                            if (primaryPersonnelId >= 0) {
                                unlinkStore.clearAll();
                                unlinkStore.setServiceContact(new Contact(null, null, null), primaryPersonnelId);

                                switch (primaryPersonnelId) {
                                    case 0:
                                        unlinkStore.activate(400);
                                        break;

                                    case 1:
                                        unlinkStore.activate(401);
                                        break;

                                    case 2:
                                        unlinkStore.activate(402);
                                        break;
                                }

                                device.createTask(new ShareUnlinkCallback(currentShare), unlinkStore);
                            } else {
                                // The user holds no slot, so only the share is deleted.
                                shares.deleteShare(currentShare, new ShareDeleteCallback());
                            }
                        } else {
                            // With no share matching the email, only a warning is logged and the
                            // dialogs are left as they are.
                            AppLog.warnMessage("ServicePersonnelServiceState", "Unable to unlink; no matching device share found");
                        }
                    }
                }
            });
        }
    }

    private Contact readContactInfo() {
        // Builds a Contact from the view: email first, trimmed name second, and a tag holding the
        // phone and the cell flag.
        Contact.Tag tag = new Contact.Tag(selfContactInfo.getPhone(), selfContactInfo.isCellChecked());
        return new Contact(selfContactInfo.getEmail(), selfContactInfo.getName().trim(), tag);
    }

    private void populateFields() {
        // The listener stays off while fields are filled and is re-enabled at the end, even when
        // there is no device.
        suppressCallbacks = false;

        BoilerController device = this.device;
        if (device != null) {
            ShareManager shares = (ShareManager) device.getStatus();
            Contact userShare = shares.getCurrentGrant();
            // With no current grant, the user fields are blanked rather than left with old values.
            if (userShare != null) {
                selfContactInfo.setEmail(userShare.getName());
                selfContactInfo.setName(userShare.getValue());
                selfContactInfo.setPhone(userShare.getTag().getText());
                selfContactInfo.setCellChecked(userShare.getTag().isFlag());
            } else {
                selfContactInfo.setEmail("");
                selfContactInfo.setName("");
                selfContactInfo.setPhone("");
                selfContactInfo.setCellChecked(false);
            }

            BoilerNotificationManager notifications = (BoilerNotificationManager) device.getSettings();
            // A box is checked exactly when its alarm has a destination, whatever that
            // destination's channel.
            lockoutNotifyBox.setChecked(notifications.getDestination(AlarmType.LOCKOUT) != null);
            blockNotifyBox.setChecked(notifications.getDestination(AlarmType.BLOCK) != null);
            paramChangeNotifyBox.setChecked(notifications.getDestination(AlarmType.PARAM_CHANGE) != null);
            temperatureAlertNotifyBox.setChecked(notifications.getDestination(AlarmType.TEMPERATURE_ALERT) != null);
        }

        suppressCallbacks = true;
    }

    private void showSiteManager() {
        suppressCallbacks = false;

        // A missing store or missing manager contact shows empty text.
        Contact owner = this.personnelStore == null ? null : personnelStore.getServiceManagerContact();
        if (owner != null) {
            siteManagerNameView.setText(owner.getValue());
            siteManagerPhoneView.setText(owner.getTag().getText());
        } else {
            siteManagerNameView.setText("");
            siteManagerPhoneView.setText("");
        }

        suppressCallbacks = true;
    }

    private final ContactInfoView.ContactInfoChangeListener contactInfoListener =  new ContactInfoView.ContactInfoChangeListener() {
        // These hold the values from the latest change only; each call overwrites them.
        Contact contact;
        int index;
        Disposable disposable;

        @Override
        public void onContactInfoChanged(ContactInfoView contactInfoView) {
            // Acts only on user edits: a device is present, suppressCallbacks is true, and the
            // change comes from the read-only self contact view.
            if (device != null && suppressCallbacks) {
                if (contactInfoView.equals(selfContactInfo) && selfContactInfo.isReadOnly()) {
                    disposable = device.getView();

                    contact = readContactInfo();
                    index = indexOfContact(contact);
                    // Nothing is marked when the contact's name matches no slot in personnelStore.
                    if (index >= 0) {
                        switch (index) {
                            case 0: {
                                // Compares the edited contact with the one the device holds at
                                // that slot. A difference activates 400 plus the index, and a
                                // return to the stored value releases it; for example, changing
                                // the phone in slot 2 activates 402, and undoing the change
                                // releases 402.
                                if (!contact.equals(((AylaBoilerProperties) disposable).getServiceContact(0))) {
                                    personnelStore.activate(400);
                                } else {
                                    personnelStore.release(400);
                                }

                                break;
                            }

                            case 1: {
                                if (!contact.equals(((AylaBoilerProperties) disposable).getServiceContact(1))) {
                                    personnelStore.activate(401);
                                } else {
                                    personnelStore.release(401);
                                }

                                break;
                            }

                            case 2: {
                                if (!contact.equals(((AylaBoilerProperties) disposable).getServiceContact(2))) {
                                    personnelStore.activate(402);
                                } else {
                                    personnelStore.release(402);
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener notifyCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (device == null) {
                return;
            }

            // setChecked calls from populateFields leave the box unpressed, so only taps get past
            // here.
            if (!compoundButton.isPressed()) {
                return;
            }

            // save rewrites the contact and all four destinations from the current views, not only
            // the tapped box.
            save();

            // 406: notification settings
            if (((BoilerNotificationManager) device.getSettings()).hasPendingChanges()) {
                personnelStore.activate(406);
            } else {
                personnelStore.release(406);
            }
        }
    };

    private int indexOfContact(Contact contact) {
        if (personnelStore != null) {
            // Returns the first of slots 0–2 whose name equals the contact's name, ignoring case.
            // Returns -1 if the store is null, the contact has no name, or nothing matches.
            for (int index = 0; index < 3; index++) {
                Contact personnel = personnelStore.getServiceContact(index);
                if (contact.getName() != null && personnel != null && contact.getName().equalsIgnoreCase(personnel.getName())) {
                    return index;
                }
            }
        }

        return -1;
    }
}
