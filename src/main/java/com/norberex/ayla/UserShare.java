/*
 * Adapts an AylaShare to Labeled, with the user email as the label and isEnabled reporting
 * read-only access. The values are fixed when the object is built.
 */
package com.norberex.ayla;

import com.aylanetworks.aylasdk.AylaShare;
import com.norberex.boiler.Labeled;

public class UserShare implements Labeled {
    private final String email;
    private final boolean readOnly;
    private final AylaShare share;

    UserShare(final AylaShare share) {
        if (share == null) throw new IllegalArgumentException();
        this.email = share.getUserEmail() == null ? "" : share.getUserEmail();
        // A null operation counts as read-only, while any value other than "read", such as
        // "write", does not.
        this.readOnly = share.getOperation() == null || share.getOperation().equals("read");
        this.share = share;
    }

    @Override
    public String getLabel() {
        return email;
    }

    @Override
    public boolean isEnabled() {
        return readOnly;
    }

    public AylaShare getShare() {
        return share;
    }
}
