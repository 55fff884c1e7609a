/*
 * Tracks the users a device is shared with, cached by email, and sends share changes to the
 * service through the ActionQueue. Each public operation builds an action with an inner callback,
 * enqueues it and returns the action as a Marker. When the action completes, its callback updates
 * sharesByEmail and then reports to the caller's listener. refreshShares replaces the whole cache,
 * so deleteShare and modifyShare only work on shares that a refresh or create has already cached.
 * getCurrentGrant reads service contacts from the grants object, which it casts to
 * AylaBoilerProperties.
 */
package com.norberex.ayla;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.AylaUser;
import com.norberex.ayla.action.CreateDeviceShareAction;
import com.norberex.ayla.action.DeleteShareAction;
import com.norberex.ayla.action.GetDeviceSharesAction;
import com.norberex.ayla.action.ModifyDeviceShareAction;
import com.norberex.ayla.action.UnregisterDeviceAction;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.boiler.Contact;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.ItemCollection;
import com.norberex.boiler.Labeled;
import com.norberex.boiler.Marker;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.boiler.device.Disposable;

import app.log.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import static java.lang.String.format;

@SuppressWarnings("unchecked")
public class ShareManager implements ItemCollection {
    private final AylaUser user;
    private final AylaDevice device;
    /**
     * Keyed by each share's user email, which equals UserShare.getLabel, so a Labeled from
     * iterator or getShare can be looked up again.
     */
    private final Map<String, UserShare> sharesByEmail;
    /**
     * This is the queue returned by ActionQueue.getInstance, and every request from this class
     * goes through it.
     */
    private final ActionQueue requestQueue;
    private Disposable grants;

    /**
     * device and user are required. grants may be null, in which case getCurrentGrant returns an
     * empty contact until setGrants supplies one.
     */
    ShareManager(final Disposable grants,
                 final AylaDevice device,
                 final AylaUser user) {
        if (device == null || user == null) throw new IllegalArgumentException();

        this.grants = grants;
        this.device = device;
        this.user = user;
        this.sharesByEmail = new HashMap<String, UserShare>();
        this.requestQueue = ActionQueue.getInstance();

        if (device.getGrant() != null && "read".equals(device.getGrant().operation)) {
        }
    }

    /**
     * Never returns null: with no grants object, or no contact found, an empty Contact with null
     * fields comes back. If the device carries a grant, the user's own service contact is searched
     * for; if it has none, the service manager contact is used.
     */
    public Contact getCurrentGrant() {
        Contact current = null;
        if (grants != null) {
            if (!hasNoGrant()) {
                // Look for the service contact of the signed-in user; without a match the last one checked is kept
                for (int i = 0; i < 3; i++) {
                    // grants must be an AylaBoilerProperties, or this cast throws
                    // ClassCastException.
                    current = ((AylaBoilerProperties) grants).getServiceContact(i);
                    if (current != null && current.getName() != null &&
                            current.getName().equalsIgnoreCase(user.getEmail())) {
                        break;
                    }
                }
            } else {
                current = ((AylaBoilerProperties) grants).getServiceManagerContact();
            }
        }
        return current == null ? new Contact(null, null, null) : current;
    }

    public boolean hasNoGrant() {
        return device.getGrant() == null;
    }

    @Override
    public Iterator<Labeled> iterator() {
        // Iteration runs over a snapshot taken now, so shares added or removed later are not seen,
        // and remove throws IllegalStateException.
        return new ShareIterator(sharesByEmail);
    }

    public void setGrants(Disposable grants) {
        this.grants = grants;
    }

    public Labeled getShare(final String email) {
        return sharesByEmail.get(email);
    }

    /**
     * The share is looked up in the cache by its label, and an unknown email throws
     * IllegalArgumentException before anything is queued. The cache entry is removed only when the
     * delete succeeds.
     */
    public Marker deleteShare(final Labeled share,
                              final ItemUpdateListener callback) {
        if (share == null) throw new IllegalArgumentException();

        final UserShare found = sharesByEmail.get(share.getLabel());
        if (found == null) throw new IllegalArgumentException(format("No share for %s", share.getLabel()));

        final DeleteShareAction action = new DeleteShareAction(found.getShare(),
                new DeleteCallback(callback));
        requestQueue.enqueue(action);
        return action;
    }

    /**
     * Rejects an email already in the cache, so this check only sees shares that a refresh or an
     * earlier create has cached. The new share enters the cache only on success.
     */
    public Marker createShare(final String email,
                              boolean readOnly,
                              final ItemRemoveListener callback) {
        if (email == null || email.length() == 0) throw new IllegalArgumentException();

        final UserShare found = sharesByEmail.get(email);
        if (found != null) throw new IllegalArgumentException(format("user %s is already shared", email));

        final CreateDeviceShareAction action = new CreateDeviceShareAction(device, email, readOnly,
                new CreateCallback(callback));
        requestQueue.enqueue(action);
        return action;
    }

    public Marker modifyShare(final Labeled share,
                              boolean readOnly,
                              final ItemAddListener callback) {
        if (share == null) throw new IllegalArgumentException();

        final UserShare found = sharesByEmail.get(share.getLabel());
        if (found == null) throw new IllegalArgumentException(format("No share for %s", share.getLabel()));

        // The cached AylaShare object itself gets the new operation before the request runs. The
        // cached UserShare's isEnabled keeps its old value until ModifyCallback replaces the entry
        // on success.
        AylaShare shareObj = found.getShare();
        shareObj.setOperation(readOnly ? "read" : "write");
        final ModifyDeviceShareAction action = new ModifyDeviceShareAction(shareObj, new ModifyCallback(callback));

        requestQueue.enqueue(action);
        return action;
    }

    /**
     * The listener gets onReset after the cache has been rebuilt, or onResetFor with the error
     * code.
     */
    public Marker refreshShares(final ResetListener callback) {
        final GetDeviceSharesAction action = new GetDeviceSharesAction(device,
                new RefreshCallback(callback));
        requestQueue.enqueue(action);
        return action;
    }

    /**
     * Does not touch the share cache.
     */
    public Marker unregisterDevice(final CycleListener callback) {
        final UnregisterDeviceAction action = new UnregisterDeviceAction(device,
                new UnregisterCallback(callback));
        requestQueue.enqueue(action);
        return action;
    }

    /**
     * Copies the cached shares into an array at construction, so the iteration order follows the
     * HashMap's values.
     */
    private static class ShareIterator implements Iterator {
        private final UserShare[] items;
        private int index = 0;

        ShareIterator(final Map<String, UserShare> shares) {
            items = shares.values().toArray(new UserShare[0]);
        }

        @Override
        public boolean hasNext() {
            return index < items.length;
        }

        @Override
        public Object next() {
            return items[index++];
        }

        @Override
        public void remove() {
            throw new IllegalStateException();
        }
    }

    private class RefreshCallback implements GetDeviceSharesAction.DeviceSharesCallback {
        private final ResetListener callback;

        RefreshCallback(final ResetListener callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(ErrorCode result, AylaShare[] shares) {
            if (result == ErrorCode.SUCCESS) {
                AppLog.debug("AylaPermissionManager", format(Locale.getDefault(),
                        "Successfully refreshed %d shares", shares.length));

                // Clearing first makes the cache mirror exactly this result. Shares with a null
                // email are left out, and a repeated email keeps the last one.
                sharesByEmail.clear();
                for (AylaShare share : shares) {
                    if (share != null && share.getUserEmail() != null) {
                        sharesByEmail.put(share.getUserEmail(), new UserShare(share));
                    }
                }

                if (callback != null) {
                    callback.onReset();
                }
            } else {
                AppLog.warnMessage("AylaPermissionManager",
                        format("Failed to refresh all shares: %s", result));

                if (callback != null) {
                    callback.onResetFor(result);
                }
            }
        }
    }

    private class CreateCallback implements CreateDeviceShareAction.ShareCreatedCallback {
        private final ItemRemoveListener callback;

        CreateCallback(final ItemRemoveListener callback) {
            this.callback = callback;
        }

        @Override
        public void onShareCreated(ErrorCode result, AylaShare share) {
            if (result == ErrorCode.SUCCESS) {
                AppLog.debug("AylaPermissionManager", format("Successfully created share %s",
                        share.getUserEmail()));

                // The new share is cached under its email before the listener sees it, so getShare
                // finds it inside onRemoveItem.
                UserShare save = new UserShare(share);
                sharesByEmail.put(share.getUserEmail(), save);

                if (callback != null) {
                    callback.onRemoveItem(save);
                }
            } else {
                // The share may be null on failure, so the log falls back to a message without an
                // email.
                if (share == null || share.getUserEmail() == null) {
                    AppLog.warnMessage("AylaPermissionManager",
                            format("Failed to create share: %s", result));
                } else {
                    AppLog.warnMessage("AylaPermissionManager",
                            format("Failed to create share %s: %s", share.getUserEmail(), result));
                }
                if (callback != null) {
                    callback.onRemove(result);
                }
            }
        }
    }

    private class ModifyCallback implements ModifyDeviceShareAction.ShareUpdateCallback {
        private final ItemAddListener callback;

        ModifyCallback(final ItemAddListener callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(ErrorCode result, AylaShare share) {
            if (result == ErrorCode.SUCCESS) {
                AppLog.debug("AylaPermissionManager", format("Successfully modified share %s to %s",
                        share.getUserEmail(), share.getOperation()));

                // A fresh UserShare recomputes read-only from the updated operation; for example,
                // "write" makes isEnabled false.
                UserShare save = new UserShare(share);
                sharesByEmail.put(share.getUserEmail(), save);

                if (callback != null) {
                    callback.onAddItem(save);
                }
            } else {
                AppLog.warnMessage("AylaPermissionManager",
                        format("Failed to modified share %s: %s", share == null ? "" : share.getUserEmail(), result));

                if (callback != null) {
                    callback.onAdd(result);
                }
            }
        }
    }

    private class DeleteCallback implements DeleteShareAction.ShareDeletedCallback {
        private final ItemUpdateListener callback;

        DeleteCallback(final ItemUpdateListener callback) {
            this.callback = callback;
        }

        @Override
        public void onShareDeleted(ErrorCode result, AylaShare share) {
            if (result == ErrorCode.SUCCESS) {
                AppLog.debug("AylaPermissionManager", format("Successfully deleted share %s",
                        share.getUserEmail()));

                sharesByEmail.remove(share.getUserEmail());

                if (callback != null) {
                    // The listener receives a new UserShare built from the deleted share, which is
                    // no longer in the cache.
                    callback.onUpdateItem(new UserShare(share));
                }
            } else {
                AppLog.warnMessage("AylaPermissionManager",
                        format("Failed to delete share %s: %s", share.getUserEmail(), result));

                if (callback != null) {
                    callback.onUpdate(result);
                }
            }
        }
    }

    /**
     * This callback is static because unregistering touches no ShareManager state. The listener
     * only gets onCycle, or onCycleFor with the error.
     */
    private static class UnregisterCallback implements UnregisterDeviceAction.UnregisterCallback {
        private final CycleListener callback;

        UnregisterCallback(final CycleListener callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(ErrorCode result, AylaDevice device) {
            if (result == ErrorCode.SUCCESS) {
                AppLog.debug("AylaPermissionManager", format("Successfully unregistered device %s",
                        device.getDsn()));
                if (callback != null) {
                    callback.onCycle();
                }
            } else {
                AppLog.debug("AylaPermissionManager", format("Failed to unregister device: %s",
                        result));
                if (callback != null) {
                    callback.onCycleFor(result);
                }
            }
        }
    }
}
