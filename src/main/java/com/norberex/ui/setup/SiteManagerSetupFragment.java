/*
 * Drives a service setup screen where up to three contact rows are linked to device shares,
 * alongside a site manager contact and four alarm-notification checkboxes. bindView wires the
 * views; load, refreshContacts and populateViews fill them; save reads them back into
 * statusReporter and the notification manager. Edits raise or clear numeric ids in statusReporter:
 * 400–402 for rows 0–2, 404 for the site manager, 406 for notifications and 407–409 for row
 * permissions. Link and unlink clicks call the share manager, and the nested callbacks then push
 * one contact through pendingStatusReporter with createTask and redraw the rows. The loaded flag
 * keeps the change listeners quiet while code, not the user, fills the views.
 */
package com.norberex.ui.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import shared.lib.util.device.Analytics;
import app.log.AppDialogs;
import app.log.AppLog;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.ayla.BoilerNotificationManager;
import com.norberex.ayla.ShareManager;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.AlarmEvents.AlarmType;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.boiler.Contact;
import com.norberex.boiler.Contact.Tag;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.ItemCollection;
import com.norberex.boiler.Labeled;
import com.norberex.boiler.Notification;
import com.norberex.boiler.Notification.NotificationChannel;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as both the presenter nested in ServiceSetupFragment and the click listener for the
 * unlink button and the three link buttons. Every view field stays null until bindView runs, so
 * bindView must come before load, save, onClick or onValuesChanged.
 */
public class SiteManagerSetupFragment implements ServiceSetupFragment.ServicePresenter, View.OnClickListener {
    /**
     * Listener that refreshes views once new contact info was pushed
     */
    private class ServiceStateCallback implements BoilerController.ErrorListener2 {

        /**
         * Runs after createTask has pushed a newly linked contact from LinkShareCallback. The rows
         * are rebuilt from the current shares and stored contacts before the progress dialog
         * opened in onClick is closed.
         */
        @Override
        public void onSuccess(String propertyName) {
            refreshContacts();
            progressDialog.dismissProgressDialog();
        }

        @Override
        public void onError(ErrorCode error) {
            // A failed push is logged and reported; the rows are not refreshed.
            AppLog.warnMessage("SiteManagerServiceState",
                    String.format("Failed to push new service contact info: %s", error));
            progressDialog.dismissProgressDialog();
            // The alert reuses the link-failed text, so a failed push after a successful share
            // creation reads to the user as a failed link.
            progressDialog.showAlert(Strings.getString(R.string.setup_service_error_title),
                    Strings.getString(R.string.setup_service_link_failed), null);
        }
    }

    /**
     * Listener that handles the result of creating a share for a contact
     */
    private class LinkShareCallback implements ItemCollection.ItemRemoveListener {

        /**
         * Row 0–2 the share was created for; it also selects which of ids 400–402 is raised on
         * pendingStatusReporter.
         */
        private final int index;

        LinkShareCallback(int index) {
            this.index = index;
        }

        @Override
        public void onRemoveItem(Labeled deviceUser) {
            Bundle properties = new Bundle();
            properties.putString("added_user", deviceUser.getLabel());
            Analytics.getInstance().logEvent("Created Share", properties);
            if ((siteManagerService != null) && (pendingStatusReporter != null)) {
                pendingStatusReporter.clearAll();
                pendingStatusReporter.setServiceContact(new Contact(deviceUser.getLabel(), null, null), index);

                // An index outside 0–2 raises no id; onClick only builds this callback with 0, 1
                // or 2.
                switch (index) {
                    case 0:
                        pendingStatusReporter.activate(400);
                        break;
                    case 1:
                        pendingStatusReporter.activate(401);
                        break;
                    case 2:
                        pendingStatusReporter.activate(402);
                        break;
                }

                // The progress dialog stays open until ServiceStateCallback reports the push
                // result.
                siteManagerService.createTask(new ServiceStateCallback(), pendingStatusReporter);
            } else {
                // No service so just refresh the screen.
                refreshContacts();
                progressDialog.dismissProgressDialog();
            }
        }

        /**
         * Failure of createShare itself; no contact is pushed and the rows are not redrawn.
         */
        @Override
        public void onRemove(ErrorCode error) {
            progressDialog.dismissProgressDialog();
            // Only the error constant with ordinal 6 gets the email-not-registered text; every
            // other error shows the generic link-failed text. Reordering the ErrorCode constants
            // changes which message appears.
            if (error.ordinal() != 6) {
                progressDialog.showAlert(Strings.getString(R.string.setup_service_error_title),
                        Strings.getString(R.string.setup_service_link_failed), null);
            } else {
                progressDialog
                        .showAlert(Strings.getString(R.string.setup_service_error_title),
                                Strings.getString(R.string.setup_service_email_not_reg), null);
            }
        }
    }

    /**
     * Result of deleteShare for a linked row. index is the stored-contact slot found by onClick's
     * search, or -1 when no stored contact names the share.
     */
    private class DeleteShareCallback implements ItemCollection.ItemUpdateListener {

        private final int index;

        DeleteShareCallback(int index) {
            this.index = index;
        }

        @Override
        public void onUpdateItem(Labeled deviceUser) {
            Bundle properties = new Bundle();
            if (deviceUser != null) {
                properties.putString("removed_user", deviceUser.getLabel());
            }
            Analytics.getInstance().logEvent("Deleted Share", properties);

            // A negative index means onClick matched no stored contact, so there is no slot to
            // blank.
            if ((index >= 0) && (siteManagerService != null)) {
                pendingStatusReporter.clearAll();
                pendingStatusReporter.setServiceContact(new Contact(null, null, null), index);

                switch (index) {
                    case 0:
                        pendingStatusReporter.activate(400);
                        break;
                    case 1:
                        pendingStatusReporter.activate(401);
                        break;
                    case 2:
                        pendingStatusReporter.activate(402);
                        break;
                }

                siteManagerService.createTask(new ClearContactCallback(), pendingStatusReporter);
            } else {
                // No service so just refresh the screen.
                refreshContacts();
                progressDialog.dismissProgressDialog();
            }
        }

        @Override
        public void onUpdate(ErrorCode error) {
            progressDialog.dismissProgressDialog();
            progressDialog.showAlert(Strings.getString(R.string.setup_service_error_title),
                    Strings.getString(R.string.setup_service_unlink_failed), null);
        }
    }

    /**
     * Result of pushing a blanked slot. Both outcomes redraw the rows and close the dialog; a
     * failure is logged but, unlike ServiceStateCallback, shows no alert.
     */
    private class ClearContactCallback implements BoilerController.ErrorListener2 {

        @Override
        public void onSuccess(String propertyName) {
            refreshContacts();
            progressDialog.dismissProgressDialog();
        }

        @Override
        public void onError(ErrorCode error) {
            AppLog.warnMessage("SiteManagerServiceState",
                    String.format("Failed to clear service contact info: %s", error));
            refreshContacts();
            progressDialog.dismissProgressDialog();
        }
    }

    /**
     * Result of unregisterDevice, started from the unlink confirmation in onClick.
     */
    private class UnlinkCallback implements ItemCollection.CycleListener {

        @Override
        public void onCycle() {
            Analytics.getInstance().logEvent("Device Unregistered");
            if (siteManagerService != null) {
                siteManagerService.start();
            }
            progressDialog.dismissProgressDialog();
            if (unlinkedCallback != null) {
                unlinkedCallback.run();
            }
        }

        @Override
        public void onCycleFor(ErrorCode error) {
            // A failed unregistration leaves the service as it was and does not run the completion
            // Runnable.
            progressDialog.dismissProgressDialog();
            progressDialog.showAlert(Strings.getString(R.string.setup_service_error_title),
                    Strings.getString(R.string.setup_service_unlink_failed), null);
        }
    }

    /**
     * Shared by the site manager view and all three contact views. It compares the edited view
     * with the contact stored on the device properties, raises the matching id when they differ
     * and releases it when the edit is undone. Example: editing row 2's phone raises 402, and
     * typing the old number back releases it.
     */
    private final ContactInfoView.ContactInfoChangeListener contactInfoListener = new ContactInfoView.ContactInfoChangeListener() {

        private Disposable disposable;

        @Override
        public void onContactInfoChanged(ContactInfoView id) {
            // loaded is false while code fills the views, so text set by refreshContacts or
            // populateViews raises no ids.
            if ((siteManagerService != null) && loaded) {
                disposable = siteManagerService.getView();
                // The name is trimmed, so trailing spaces alone do not count as a change.
                Tag tag = new Tag(id.getPhone(), id.isCellChecked());
                Contact contact = new Contact(id.getEmail(), id.getName().trim(), tag);

                // Editable, unlinked rows are skipped. bindView makes the site manager view
                // read-only, so that view passes this check.
                if (id.isReadOnly()) {
                    if (id.equals(siteManagerInfoView)) {
                        // Precondition: getView() must return an AylaBoilerProperties, or this
                        // cast throws ClassCastException.
                        if (!contact.equals(((AylaBoilerProperties) disposable).getServiceManagerContact())) {
                            statusReporter.activate(404);
                        } else {
                            statusReporter.release(404);
                        }
                    } else if (id.equals(contactInfoViews[0])) {
                        if (!contact.equals(((AylaBoilerProperties) disposable).getServiceContact(0))) {
                            statusReporter.activate(400);
                        } else {
                            statusReporter.release(400);
                        }
                    } else if (id.equals(contactInfoViews[1])) {
                        if (!contact.equals(((AylaBoilerProperties) disposable).getServiceContact(1))) {
                            statusReporter.activate(401);
                        } else {
                            statusReporter.release(401);
                        }
                    } else if (id.equals(contactInfoViews[2])) {
                        if (!contact.equals(((AylaBoilerProperties) disposable).getServiceContact(2))) {
                            statusReporter.activate(402);
                        } else {
                            statusReporter.release(402);
                        }
                    }
                }
            }
        }
    };

    /**
     * Serves all four notification checkboxes; the temperature box is included only when bindView
     * found the service connected. Each user toggle runs the full save(), which also rewrites the
     * stored contacts and removedUsers. It then asks the notification manager whether anything
     * differs from the device, to raise or release 406.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if ((siteManagerService == null) || !buttonView.isPressed()) {
                // Only handle changes made by the user pressing the button.
                return;
            }

            // setChecked calls from populateViews leave isPressed() false, so loading the
            // checkboxes does not reach this save().
            save();

            AlarmEvents settings = siteManagerService.getSettings();
            // Precondition: getSettings() must return a BoilerNotificationManager, or the cast
            // throws.
            if (((BoilerNotificationManager) settings).hasPendingChanges()) {
                statusReporter.activate(406);
            } else {
                statusReporter.release(406);
            }
        }
    };

    /**
     * For a linked row, raises 407–409 when the selected permission differs from the share's
     * current state, comparing isEnabled() with the group's isViewOnly(); selecting the share's
     * state again releases the id. save() later reads these ids to decide which shares go into
     * removedUsers.
     */
    private final RadioGroup.OnCheckedChangeListener permissionChangeListener = new RadioGroup.OnCheckedChangeListener() {

        private ItemCollection items;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if ((siteManagerService != null) && loaded) {
                items = siteManagerService.getStatus();
                if (group.equals(permissionGroups[0])) {
                    // Unlinked rows have no share to compare; updateRow hides their groups, and
                    // changes there raise nothing.
                    if (contactInfoViews[0].isReadOnly()) {
                        Labeled user = ((ShareManager) items).getShare(contactInfoViews[0].getEmail());
                        // When the row's email has no share, getShare returns null and the id is
                        // released rather than raised.
                        if ((user != null) && (user.isEnabled() != permissionGroups[0]
                                .isViewOnly())) {
                            statusReporter.activate(407);
                        } else {
                            statusReporter.release(407);
                        }
                    }
                } else if (group.equals(permissionGroups[1])) {
                    if (contactInfoViews[1].isReadOnly()) {
                        Labeled user = ((ShareManager) items).getShare(contactInfoViews[1].getEmail());
                        if ((user != null) && (user.isEnabled() != permissionGroups[1]
                                .isViewOnly())) {
                            statusReporter.activate(408);
                        } else {
                            statusReporter.release(408);
                        }
                    }
                } else if (group.equals(permissionGroups[2])) {
                    if (contactInfoViews[2].isReadOnly()) {
                        Labeled user = ((ShareManager) items).getShare(contactInfoViews[2].getEmail());
                        if ((user != null) && (user.isEnabled() != permissionGroups[2]
                                .isViewOnly())) {
                            statusReporter.activate(409);
                        } else {
                            statusReporter.release(409);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shares whose permission the user asked to flip. save() rebuilds it, getItems() returns it,
     * and updateRow reads it to show the requested setting.
     */
    private final List<Labeled> removedUsers;

    private AppDialogs progressDialog;

    /**
     * May be null. The code checks it before use and then skips share and notification work.
     */
    private final BoilerController siteManagerService;

    private Button unlinkButton;

    private ContactInfoView siteManagerInfoView;

    private ContactInfoView[] contactInfoViews;

    private PermissionRadioGroup[] permissionGroups;

    private Button[] linkButtons;

    private CheckBox lockoutCheckBox;

    private CheckBox blockCheckBox;

    private CheckBox paramChangeCheckBox;

    private CheckBox temperatureAlertCheckBox;

    /**
     * Holds the active change ids plus the stored contacts for rows 0–2 and the site manager. It
     * comes from the constructor's second argument.
     */
    private final ActiveIdSet statusReporter;

    /**
     * Scratch set that the link and delete callbacks rebuild for each single-contact push. It
     * comes from the constructor's third argument.
     */
    private final ActiveIdSet pendingStatusReporter;

    /**
     * False while load, onValuesChanged or populateViews fill the views, so contactInfoListener
     * and permissionChangeListener ignore those changes.
     */
    private Boolean loaded;

    /**
     * Run by UnlinkCallback after the device is unregistered; set through setCompletionCallback.
     */
    private Runnable unlinkedCallback;

    /**
     * Parameter order matters: specialService becomes statusReporter, and the parameter named
     * statusReporter becomes pendingStatusReporter.
     */
    SiteManagerSetupFragment(BoilerController siteManagerService, ActiveIdSet specialService,
            ActiveIdSet statusReporter) {
        this.siteManagerService = siteManagerService;
        this.statusReporter = specialService;
        this.pendingStatusReporter = statusReporter;
        removedUsers = new ArrayList<Labeled>();
        loaded = false;
    }

    /**
     * The layout must contain every id looked up here, or the later calls on the missing view
     * throw NullPointerException. The three arrays share indexes, so row i uses
     * contactInfoViews[i], linkButtons[i] and permissionGroups[i].
     */
    @Override
    public void bindView(View v) {
        progressDialog = new AppDialogs(v.getContext());

        permissionGroups = new PermissionRadioGroup[3];
        linkButtons = new Button[3];
        contactInfoViews = new ContactInfoView[3];

        siteManagerInfoView = (ContactInfoView) v.findViewById(R.id.siteManagerInfo);
        contactInfoViews[0] = (ContactInfoView) v.findViewById(R.id.contactInfo1);
        contactInfoViews[1] = (ContactInfoView) v.findViewById(R.id.contactInfo2);
        contactInfoViews[2] = (ContactInfoView) v.findViewById(R.id.contactInfo3);
        unlinkButton = (Button) v.findViewById(R.id.unlinkSiteManager);
        linkButtons[0] = (Button) v.findViewById(R.id.linkButton1);
        linkButtons[1] = (Button) v.findViewById(R.id.linkButton2);
        linkButtons[2] = (Button) v.findViewById(R.id.linkButton3);
        permissionGroups[0] = (PermissionRadioGroup) v.findViewById(R.id.permissions1);
        permissionGroups[1] = (PermissionRadioGroup) v.findViewById(R.id.permissions2);
        permissionGroups[2] = (PermissionRadioGroup) v.findViewById(R.id.permissions3);
        lockoutCheckBox = (CheckBox) v.findViewById(R.id.lockoutNotify);
        blockCheckBox = (CheckBox) v.findViewById(R.id.blockNotify);
        paramChangeCheckBox = (CheckBox) v.findViewById(R.id.paramChangeNotify);
        temperatureAlertCheckBox = (CheckBox) v.findViewById(R.id.temperatureAlertNotify);

        // The site manager row is fixed as read-only so that contactInfoListener compares it;
        // contact rows switch between read-only and editable in updateRow.
        siteManagerInfoView.setReadOnly(true);

        unlinkButton.setOnClickListener(this);
        for (Button button : linkButtons) {
            button.setOnClickListener(this);
        }

        siteManagerInfoView.setChangeListener(contactInfoListener);

        lockoutCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        blockCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        paramChangeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        if ((siteManagerService != null) && siteManagerService.isConnected()) {
            // Only show temperature alert option if connected.
            temperatureAlertCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            // A hidden checkbox gets no listener, but populateViews still sets it and save still
            // reads it.
            temperatureAlertCheckBox.setVisibility(View.GONE);
        }

        contactInfoViews[0].setChangeListener(contactInfoListener);
        contactInfoViews[1].setChangeListener(contactInfoListener);
        contactInfoViews[2].setChangeListener(contactInfoListener);

        permissionGroups[0].setOnCheckedChangeListener(permissionChangeListener);
        permissionGroups[1].setOnCheckedChangeListener(permissionChangeListener);
        permissionGroups[2].setOnCheckedChangeListener(permissionChangeListener);

        // Reset the permission flags of the status reporter
        if (statusReporter != null) {
            statusReporter.release(407);
            statusReporter.release(408);
            statusReporter.release(409);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so attaching the returned view is left to the caller.
        View view = inflater.inflate(R.layout.setup_service_notify_site_manager_fragment, container,
                false);
        return view;
    }

    /**
     * Holds what the last save() collected; it is empty before the first save.
     */
    @Override
    public List<Labeled> getItems() {
        return removedUsers;
    }

    /**
     * Redraws only what changed on the device: 400–402 rebuild all three rows through
     * refreshContacts, and 404 reloads the site manager view and the checkboxes. Other ids, such
     * as 406–409, are ignored. Example: {401, 404} runs refreshContacts and then populateViews.
     */
    @Override
    public void onValuesChanged(int[] callbacks) {
        loaded = false;
        for (int callback : callbacks) {
            switch (callback) {
                case 400:
                case 401:
                case 402:
                    refreshContacts();
                    break;

                case 404:
                    populateViews();
                    break;
            }
        }
        loaded = true;
    }

    @Override
    public void onClick(View view) {
        // Unlinking the whole device needs confirmation first; nothing is sent until the dialog
        // runs the Runnable.
        if (view == unlinkButton) {
            progressDialog.showConfirm(
                    Strings.getString(R.string.setup_service_unlink_query_title),
                    Strings.getString(R.string.setup_service_unlink_query_text),
                    Strings.getString(R.string.setup_service_unlink_query_no),
                    Strings.getString(R.string.setup_service_unlink_query_yes),
                    new Runnable() {

                        @Override
                        public void run() {
                            if (siteManagerService != null) {
                                ItemCollection items = siteManagerService.getStatus();
                                progressDialog.showProgress(
                                        Strings.getString(R.string.setup_service_unlinking_title),
                                        Strings.getString(R.string.setup_service_unlinking_text));

                                UnlinkCallback listener = new UnlinkCallback();
                                ShareManager dm = (ShareManager) items;
                                // Assumes getStatus() returns a ShareManager. The progress dialog
                                // stays open until UnlinkCallback closes it.
                                dm.unregisterDevice(listener);
                            }
                        }
                    });
        } else {
            for (int i = 0; i < linkButtons.length; i++) {
                if (linkButtons[i] == view) {
                    final ContactInfoView info = contactInfoViews[i];
                    PermissionRadioGroup button = permissionGroups[i];

                    if (siteManagerService != null) {
                        // A read-only row is linked, so its button acts as unlink; an editable
                        // row's button acts as link.
                        if (info.isReadOnly()) {
                            ItemCollection items = siteManagerService.getStatus();
                            String email = info.getEmail();
                            ShareManager dm = (ShareManager) items;
                            Labeled user = dm.getShare(email);
                            if (user != null) {
                                // Perform search to figure out index.
                                int storedIndex = -1;
                                // The stored slot is matched by comparing the share label with
                                // each stored contact's getName(); it is not assumed to be i,
                                // because refreshContacts can place an unmatched share in any free
                                // row. Example: a share shown in row 2 but stored in slot 0 gives
                                // storedIndex 0. With no match, storedIndex stays -1.
                                for (int userIndex = 0; userIndex < contactInfoViews.length; userIndex++) {
                                    Contact existing = statusReporter.getServiceContact(userIndex);
                                    if ((existing != null) && TextUtils.equals(
                                            existing.getName(), user.getLabel())) {
                                        storedIndex = userIndex;
                                        break;
                                    }
                                }

                                DeleteShareCallback listener = new DeleteShareCallback(
                                        storedIndex);
                                dm.deleteShare(user, listener);
                                progressDialog.showProgress(
                                        Strings.getString(R.string.setup_service_unlinking_title),
                                        Strings.getString(R.string.setup_service_unlinking_text));
                            } else {
                                progressDialog.showAlert(
                                        Strings.getString(R.string.setup_service_error_title),
                                        Strings.getString(
                                                R.string.setup_service_internal_error),
                                        null);
                            }

                            // The row's change id is released whether or not the share was found,
                            // which drops pending edits to that row.
                            switch (i) {
                                case 0:
                                    statusReporter.release(400);
                                    break;
                                case 1:
                                    statusReporter.release(401);
                                    break;
                                case 2:
                                    statusReporter.release(402);
                                    break;
                            }

                            // Leaves the button loop once the clicked row is handled.
                            break;
                        } else {
                            String email = info.getEmail();
                            boolean viewOnly = button.isViewOnly();

                            ItemCollection items = siteManagerService.getStatus();

                            // An empty or null email does nothing except release the row's id
                            // below.
                            if ((email != null) && (email.length() != 0)) {
                                // The only check is for an '@'; for example "a@" passes.
                                if (!email.contains("@")) {
                                    progressDialog.showAlert(
                                            Strings.getString(R.string.setup_service_error_title),
                                            Strings.getString(
                                                    R.string.setup_service_invalid_email),
                                            null);
                                } else {
                                    ShareManager dm = (ShareManager) items;
                                    Labeled user = dm.getShare(email);
                                    // An address that already has a share is refused before any
                                    // request is made.
                                    if (user != null) {
                                        progressDialog.showAlert(
                                                Strings.getString(
                                                        R.string.setup_service_error_title),
                                                Strings.getString(
                                                        R.string.setup_service_email_used),
                                                null);
                                    } else {
                                        progressDialog.showProgress(
                                                Strings.getString(
                                                        R.string.setup_service_linking_title),
                                                Strings.getString(
                                                        R.string.setup_service_linking_text));
                                        LinkShareCallback listener = new LinkShareCallback(i);
                                        // The progress dialog opened just above is closed by
                                        // LinkShareCallback, on success or failure.
                                        dm.createShare(email, viewOnly, listener);
                                    }
                                }
                            }

                            switch (i) {
                                case 0:
                                    statusReporter.release(400);
                                    break;
                                case 1:
                                    statusReporter.release(401);
                                    break;
                                case 2:
                                    statusReporter.release(402);
                                    break;
                            }

                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setCompletionCallback(Runnable callback) {
        unlinkedCallback = callback;
    }

    /**
     * refreshContacts runs before populateViews. Row and checkbox updates made here fire the
     * listeners while loaded is false, so no ids are raised.
     */
    @Override
    public void load() {
        loaded = false;
        refreshContacts();
        populateViews();
        loaded = true;
    }

    /**
     * Copies the screen back into statusReporter, rebuilds removedUsers and rewrites the four
     * notification destinations. checkedChangeListener also runs it on every user toggle.
     */
    @Override
    public void save() {
        if (statusReporter != null) {
            // A linked row stores its shown email, name and phone; an unlinked row stores an
            // all-null contact, which empties that slot.
            for (int index = 0; index < contactInfoViews.length; index++) {
                Contact dirty;
                if (contactInfoViews[index].isReadOnly()) {
                    Tag tag = new Tag(contactInfoViews[index].getPhone(),
                            contactInfoViews[index].isCellChecked());
                    dirty = new Contact(contactInfoViews[index].getEmail(),
                            contactInfoViews[index].getName(), tag);
                } else {
                    // Blank contact for rows without a linked user.
                    dirty = new Contact(null, null, null);
                }

                statusReporter.setServiceContact(dirty, index);
            }

            Tag tag = new Tag(siteManagerInfoView.getPhone(), siteManagerInfoView.isCellChecked());
            statusReporter.setServiceManagerContact(
                    new Contact(siteManagerInfoView.getEmail(), siteManagerInfoView.getName(), tag));
        }

        // Cleared even without a service, so getItems then returns an empty list.
        removedUsers.clear();

        if (siteManagerService != null) {
            ItemCollection items = siteManagerService.getStatus();
            AlarmEvents settings = siteManagerService.getSettings();

            for (int index = 0; index < contactInfoViews.length; index++) {
                if (contactInfoViews[index].isReadOnly()) {
                    ShareManager dm = (ShareManager) items;
                    Labeled newUser = dm
                            .getShare(contactInfoViews[index].getEmail());
                    // Only consider the share when its permission flag is set.
                    Labeled custom = null;
                    switch (index) {
                        case 0:
                            if ((statusReporter != null) && statusReporter
                                    .isActive(407)) {
                                custom = newUser;
                            }
                            break;

                        case 1:
                            if ((statusReporter != null) && statusReporter
                                    .isActive(408)) {
                                custom = newUser;
                            }
                            break;

                        case 2:
                            if ((statusReporter != null) && statusReporter
                                    .isActive(409)) {
                                custom = newUser;
                            }
                            break;
                    }

                    // If the device users read only state is different from the permission
                    // setting then the user has requested a change to the permission associated
                    // with the contact.
                    if ((custom != null) && (custom.isEnabled() != permissionGroups[index]
                            .isViewOnly())) {
                        // Example: row 1 is flagged by 408, the share's isEnabled() is true and
                        // the group is set to not view-only. The values differ, so the share is
                        // added and updateRow will show the flipped setting.
                        removedUsers.add(custom);
                    }
                }
            }

            Notification lockout = null;
            Notification block = null;
            Notification paramChange = null;
            Notification temperatureAlert = null;

            NotificationChannel type;
            String destination;

            // SMS is used only when the cell box is ticked and a phone is entered. A ticked box
            // with an empty phone falls back to EMAIL at the site manager's email. All four alarms
            // share this one channel and destination.
            if (siteManagerInfoView.isCellChecked()
                    && (siteManagerInfoView.getPhone().length() > 0)) {
                type = NotificationChannel.SMS;
                destination = siteManagerInfoView.getPhone();
            } else {
                type = NotificationChannel.EMAIL;
                destination = siteManagerInfoView.getEmail();
            }

            // An unchecked box leaves its Notification null, and that null is what setDestination
            // receives for the alarm type.
            if (lockoutCheckBox.isChecked()) {
                lockout = new Notification(type, destination);
            }

            if (blockCheckBox.isChecked()) {
                block = new Notification(type, destination);
            }

            if (paramChangeCheckBox.isChecked()) {
                paramChange = new Notification(type, destination);
            }

            if (temperatureAlertCheckBox.isChecked()) {
                temperatureAlert = new Notification(type, destination);
            }

            // Without notification settings, only contacts and removedUsers are updated.
            if (settings != null) {
                BoilerNotificationManager manager = (BoilerNotificationManager) settings;
                manager.setDestination(AlarmType.LOCKOUT, lockout);
                manager.setDestination(AlarmType.BLOCK, block);
                manager.setDestination(AlarmType.PARAM_CHANGE, paramChange);
                manager.setDestination(AlarmType.TEMPERATURE_ALERT,
                        temperatureAlert);
            }
        }
    }

    /**
     * Rebuilds the rows in three passes: clear every row, place each share in the row whose stored
     * contact names it, then put the remaining shares into the first rows that are still editable.
     * Example: shares A, B, C, with slot 0 storing B and no other slot naming a share, give B in
     * row 0, A in row 1 and C in row 2. Shares beyond the free rows are not shown.
     */
    private void refreshContacts() {
        if (siteManagerService != null) {
            Iterable<Labeled> iterator = siteManagerService.getStatus();
            // A null share collection leaves the rows as they were.
            if (iterator == null) {
                return;
            }
            Iterator<Labeled> loop = iterator.iterator();
            ArrayList<Labeled> users = new ArrayList<Labeled>();
            ArrayList<Labeled> unmatched = new ArrayList<Labeled>();
            while (loop.hasNext()) {
                users.add(loop.next());
            }

            // Reset views.
            for (int index = 0; index < contactInfoViews.length; index++) {
                // Clearing makes every row editable first, so the third pass can find free rows by
                // isReadOnly().
                updateRow(null, index, null);
            }

            // Populate with matched
            for (Labeled user : users) {
                boolean found = false;
                for (int index = 0; index < contactInfoViews.length; index++) {
                    Contact contact = statusReporter.getServiceContact(index);
                    // This label match is case-sensitive, unlike the removedUsers check in
                    // updateRow.
                    if (contact != null && TextUtils.equals(user.getLabel(), contact.getName())) {
                        updateRow(user, index, contact);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    unmatched.add(user);
                }
            }

            // Fill in first available
            for (Labeled user : unmatched) {
                for (int index = 0; index < contactInfoViews.length; index++) {
                    // A row counts as free while it is editable. updateRow makes a filled row
                    // read-only, so the next unmatched share moves on to a later row.
                    if (!contactInfoViews[index].isReadOnly()) {
                        updateRow(user, index, new Contact(null, null, null));
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null share turns the row back into an editable, unlinked row with hidden permissions,
     * leaving its text as it was. With a share but no contact, name and phone are blanked.
     */
    private void updateRow(Labeled share, int index, Contact contact) {
        ContactInfoView view = contactInfoViews[index];
        PermissionRadioGroup permissions = permissionGroups[index];
        Button linkButton = linkButtons[index];

        if (share != null) {
            // isEnabled() is treated as the share's view-only state.
            boolean isViewOnly = share.isEnabled();

            view.setReadOnly(true);

            permissions.setVisibility(View.VISIBLE);

            linkButton.setText(Strings.getString(R.string.setup_service_unlink));

            view.setEmail(share.getLabel());
            if (contact != null) {
                view.setName(contact.getValue());
                view.setPhone(contact.getTag().getText());
                view.setCellChecked(contact.getTag().isFlag());
            } else {
                view.setName("");
                view.setPhone("");
                view.setCellChecked(false);
            }

            // Example: if removedUsers holds the same label in any letter case and the share is
            // view-only, the group is shown as not view-only.
            for (Labeled user : removedUsers) {
                if (user.getLabel().equalsIgnoreCase(share.getLabel())) {
                    // Pending permission change, so show the requested setting.
                    isViewOnly = !isViewOnly;
                    break;
                }
            }

            permissions.setViewOnly(isViewOnly);
        } else {
            view.setReadOnly(false);

            // INVISIBLE rather than GONE keeps the group's space in the layout.
            permissions.setVisibility(View.INVISIBLE);

            linkButton.setText(Strings.getString(R.string.setup_service_link));
        }
    }

    /**
     * Fills the site manager view from the stored contact, taking its email from getName() and its
     * name from getValue(), or blanks the view when no contact is stored. Each checkbox is ticked
     * when the notification manager has a destination for its alarm type.
     */
    private void populateViews() {
        loaded = false;
        Contact dirty = statusReporter == null ? null : statusReporter.getServiceManagerContact();
        if (dirty != null) {
            siteManagerInfoView.setEmail(dirty.getName());
            siteManagerInfoView.setName(dirty.getValue());
            siteManagerInfoView.setPhone(dirty.getTag().getText());
            siteManagerInfoView.setCellChecked(dirty.getTag().isFlag());
        } else {
            siteManagerInfoView.setEmail("");
            siteManagerInfoView.setName("");
            siteManagerInfoView.setPhone("");
            siteManagerInfoView.setCellChecked(false);
        }

        if (siteManagerService != null) {
            AlarmEvents settings = siteManagerService.getSettings();

            if (settings != null) {
                BoilerNotificationManager manager = (BoilerNotificationManager) settings;
                // These setChecked calls do not reach save(), because checkedChangeListener
                // ignores buttons that are not pressed.
                lockoutCheckBox
                        .setChecked(manager.getDestination(AlarmType.LOCKOUT) != null);

                blockCheckBox.setChecked(manager.getDestination(AlarmType.BLOCK) != null);

                paramChangeCheckBox
                        .setChecked(manager.getDestination(AlarmType.PARAM_CHANGE) != null);

                temperatureAlertCheckBox
                        .setChecked(manager.getDestination(AlarmType.TEMPERATURE_ALERT) != null);
            }
        }
        // Sets loaded to true itself, so callers such as onValuesChanged run any remaining steps
        // with the listeners active.
        loaded = true;
    }
}
