// Stand-in for the Ayla Networks SDK's ListChange: the devices added to (as device objects) or
// removed from (as DSNs) a user's device list in the stand-in cloud.
package com.aylanetworks.aylasdk.change;

import java.util.List;
import java.util.Set;

public class ListChange extends Change {
    private final List addedItems;
    private final Set<String> removedIdentifiers;

    public ListChange(List addedItems, Set<String> removedIdentifiers) {
        super(ChangeType.List);
        this.addedItems = addedItems;
        this.removedIdentifiers = removedIdentifiers;
    }

    public List getAddedItems() {
        return addedItems;
    }

    public Set<String> getRemovedIdentifiers() {
        return removedIdentifiers;
    }
}
