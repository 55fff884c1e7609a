// Stand-in for Fabric: keeps in memory the kits the app starts with Fabric.with, so that the
// crash-report stand-in can find its instance. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // Each call replaces the started kits, unlike Fabric, where only the first call to with
        // takes effect and later calls keep the kits already started.
        singleton = new Fabric(new ArrayList<>(Arrays.asList(kits)));
        return singleton;
    }

    /**
     * The started kit of this class, or null when Fabric.with has not started one.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (kitClass.isInstance(kit)) {
                    return kitClass.cast(kit);
                }
            }
        }
        return null;
    }
}
