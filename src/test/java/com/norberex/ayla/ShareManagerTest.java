/*
 * Checks that ShareManager creates a cloud share, that a later connection fetches it, and that
 * deleting it clears both the cloud and the manager. Listener keeps the last outcome from either
 * the update or the remove callbacks, and counts a reported item as SUCCESS only when its label is
 * the guest's e-mail. The main looper is idled after each call so the cloud's answers arrive
 * before the asserts.
 */
package com.norberex.ayla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.StandInCloud;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.ItemCollection;
import com.norberex.boiler.Labeled;
import com.norberex.serf.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private static final String GUEST = "guest@example.com";

    @Test
    public void createsAShareThatANewConnectionFetchesAndDeletes() {
        ShareManager shares = (ShareManager) AylaFixture.connect().controller.getStatus();
        Listener listener = new Listener();

        // With true, the share stored in the cloud has the operation "read", as the asserts below
        // expect.
        shares.createShare(GUEST, true, listener);
        AppFlow.idle();
        assertEquals(ErrorCode.SUCCESS, listener.error);
        List<AylaShare> stored = StandInCloud.getShares();
        assertEquals(1, stored.size());
        assertEquals(GUEST, stored.get(0).getUserEmail());
        assertEquals(AppFlow.DSN, stored.get(0).getResourceId());
        assertEquals("read", stored.get(0).getOperation());

        // Cleared so the create's result cannot be mistaken for the delete's.
        listener.error = null;
        // A fresh connection, so getShare(GUEST) can only find the share if connecting fetched it
        // from the cloud.
        shares = (ShareManager) AylaFixture.open().controller.getStatus();   // fetched on connecting
        shares.deleteShare(shares.getShare(GUEST), listener);
        AppFlow.idle();
        assertEquals(ErrorCode.SUCCESS, listener.error);
        assertTrue(StandInCloud.getShares().isEmpty());
        // Deletion also drops the share from the manager's own list, not only from the cloud.
        assertNull(shares.getShare(GUEST));
    }

    /**
     * Implements both listener interfaces so one object can serve createShare and deleteShare.
     */
    static class Listener implements ItemCollection.ItemRemoveListener, ItemCollection.ItemUpdateListener {
        ErrorCode error;

        public void onRemoveItem(Labeled item) {
            // An item with any other label reports OTHER_ERROR, so a share made for the wrong user
            // fails the test.
            error = GUEST.equals(item.getLabel()) ? ErrorCode.SUCCESS : ErrorCode.OTHER_ERROR;
        }

        public void onRemove(ErrorCode error) {
            this.error = error;
        }

        public void onUpdateItem(Labeled item) {
            error = GUEST.equals(item.getLabel()) ? ErrorCode.SUCCESS : ErrorCode.OTHER_ERROR;
        }

        public void onUpdate(ErrorCode error) {
            this.error = error;
        }
    }
}
