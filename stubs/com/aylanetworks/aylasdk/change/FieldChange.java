// Stand-in for the Ayla Networks SDK's FieldChange: names the device fields (such as
// "connectionStatus") that changed in the stand-in cloud.
package com.aylanetworks.aylasdk.change;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FieldChange extends Change {
    private final Set<String> changedFieldNames;

    public FieldChange(Set<String> changedFieldNames) {
        super(ChangeType.Field);
        this.changedFieldNames = Collections.unmodifiableSet(new HashSet<>(changedFieldNames));
    }

    public Set<String> getChangedFieldNames() {
        return changedFieldNames;
    }
}
